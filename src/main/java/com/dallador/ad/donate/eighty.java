/*
 * Shows a full-screen menu with no title bar, built from the eightyathrul layout, in which each
 * button leaves this screen for one other activity. onCreate looks up each button by id and
 * attaches its own anonymous listener. Every listener does the same steps in order: stop the
 * shared mediaPlayer if it is set, finish this activity, then start the target. Pressing Back
 * finishes this screen and opens eightytwo instead of showing whatever was below it. The only
 * state the handlers share is the mediaPlayer field, which they reach through eighty.this.
 */
package com.dallador.ad.donate;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Every way out of this screen calls finish() before starting the next activity, so this screen is
 * not left underneath the one it opens.
 */
public class eighty extends Activity {
	/**
	 * Shared by all click listeners and starts as null. Each listener checks it for null before
	 * calling stop(), so a click works whether or not a player has been set.
	 */
	MediaPlayer mediaPlayer = null;

	/**
	 * Overrides the default Back behaviour, which would only finish this activity and return to
	 * the previous one.
	 */
	@Override
	public void onBackPressed() {
    	Intent myIntent = new Intent(this, eightytwo.class);	  	
    	// finish() only marks the activity to close after the current callback returns, so the
    	// start call on the next line still runs from this instance.
    	finish();
    	// The request code is 0, and this class does not override onActivityResult, so no result
    	// from eightytwo is handled here.
    	startActivityForResult(myIntent, 0);
	}
    
    /**
     * Sets up the window, then the content, then the listeners. It runs again whenever the
     * activity is recreated, for example after a configuration change, so the listeners are
     * attached again each time.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing FLAG_FULLSCREEN as both the value and the mask sets that one flag and leaves
        // every other window flag as it was.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must contain every id looked up below. If one is missing, findViewById
        // returns null, and the setOnClickListener call that follows throws a NullPointerException
        // that aborts onCreate.
        setContentView(R.layout.eightyathrul);
        
		// The generic findViewById takes its type from the assignment, so no cast is written. A
		// view of another type under this id fails with a ClassCastException at this line.
		Button cheers = findViewById(R.id.cheers);
		// Inside the anonymous listener, a plain this would mean the listener itself, so the
		// activity's members are reached through eighty.this.
		cheers.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	// The field is read at click time rather than once in onCreate, so the listener
	        	// sees whatever player is set when the user taps.
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	// In cheers.class the name resolves to the activity type, not to the local Button
	        	// variable cheers above, because a class literal always names a type. The same
	        	// holds for every later button whose variable shares its target's name.
	        	Intent myIntent = new Intent(v.getContext(), cheers.class);	  	
	        	// Finishing first keeps this screen off the back stack. The start call on the next
	        	// line still takes effect, since finish() completes only after onClick returns.
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);   
	    	}	     	
	    	});
		
		// The id twotwoseven opens the activity class of the same name, following the same three
		// steps as the cheers handler.
		Button twotwoseven = findViewById(R.id.twotwoseven);
		twotwoseven.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), twotwoseven.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});

		Button cosbyshow = findViewById(R.id.cosbyshow);
		cosbyshow.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	// This is the only button whose target class differs from its id: the cosbyshow
	        	// button opens cosby. Renaming either the id or the class must keep this pairing.
	        	Intent myIntent = new Intent(v.getContext(), cosby.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
		
		// To add a button, copy one block and change the R.id and the target class. The target
		// must be declared as an activity in the manifest, or starting it throws
		// ActivityNotFoundException.
		Button jumpstreet = findViewById(R.id.jumpstreet);
		jumpstreet.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), jumpstreet.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
		
		Button adifferentworld = findViewById(R.id.adifferentworld);
		adifferentworld.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), adifferentworld.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});		

		Button hunter = findViewById(R.id.hunter);
		hunter.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), hunter.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	
		
		// Like the others, this block uses the button's own Context from v.getContext() to build
		// the Intent rather than the outer activity reference.
		Button alf = findViewById(R.id.alf);
		alf.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), alf.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});		
		
		Button familyties = findViewById(R.id.familyties);
		familyties.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), familyties.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
		
		Button ducktales = findViewById(R.id.ducktales);
		ducktales.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), ducktales.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	
		
		// Each listener is attached only to its own button, so these blocks can be reordered
		// without changing what any button does.
		Button goldengirls = findViewById(R.id.goldengirls);
		goldengirls.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), goldengirls.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	

		Button karatekid = findViewById(R.id.karatekid);
		karatekid.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), karatekid.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});		
		
		Button thefallguy = findViewById(R.id.thefallguy);
		thefallguy.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), thefallguy.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	

		// All handlers call finish() on the same activity. Whichever tap is handled first decides
		// the screen the user lands on.
		Button fragglerock = findViewById(R.id.fragglerock);
		fragglerock.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), fragglerock.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	

		Button heman = findViewById(R.id.heman);
		heman.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), heman.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	
		
		Button knightrider = findViewById(R.id.knightrider);
		knightrider.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), knightrider.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});

		// MediaPlayer.stop() throws IllegalStateException when the player is in a state that does
		// not allow stopping. The null check does not guard against that, only against a missing
		// player.
		Button hillstreetblues = findViewById(R.id.hillstreetblues);
		hillstreetblues.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), hillstreetblues.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});

		Button airwolf = findViewById(R.id.airwolf);
		airwolf.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	 
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), airwolf.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	
		
		// The local variable amen shadows nothing inside the class literal below, which still
		// names the amen activity type.
		Button amen = findViewById(R.id.amen);
		amen.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), amen.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	
		
		Button fullhouse = findViewById(R.id.fullhouse);
		fullhouse.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), fullhouse.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	
		
		Button greatestamericanhero = findViewById(R.id.greatestamericanhero);
		greatestamericanhero.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), greatestamericanhero.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});	
		
		// Because the field is read through eighty.this at click time, a player set at any point
		// before the tap is stopped here.
		Button ateam = findViewById(R.id.ateam);
		ateam.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), ateam.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
		
		Button cagneylacey = findViewById(R.id.cagneylacey);
		cagneylacey.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), cagneylacey.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
		
		Button cops = findViewById(R.id.cops);
		cops.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), cops.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
			
		// The Intent carries no extras, so the target activity starts with no data from this
		// screen.
		Button dynasty = findViewById(R.id.dynasty);
		dynasty.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), dynasty.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});		
			
		Button intheheatofthenight = findViewById(R.id.intheheatofthenight);
		intheheatofthenight.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), intheheatofthenight.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});		
		
		Button heydude = findViewById(R.id.heydude);
		heydude.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), heydude.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
		
		// The request code 0 is the same for every target, so codes cannot tell the launches
		// apart; only the class in the Intent does.
		Button gummibears = findViewById(R.id.gummibears);
		gummibears.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), gummibears.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
		
		Button casualty = findViewById(R.id.casualty);
		casualty.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), casualty.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});
		
		Button inspectorgadget = findViewById(R.id.inspectorgadget);
		inspectorgadget.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), inspectorgadget.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});		
		
		// This is the last button. onCreate does nothing after wiring it, so apart from the window
		// setup, the listeners and the field are the whole behaviour of this screen.
		Button growingpains = findViewById(R.id.growingpains);
		growingpains.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (eighty.this.mediaPlayer != null) {
	                eighty.this.mediaPlayer.stop();
	        	}
	        	Intent myIntent = new Intent(v.getContext(), growingpains.class);	  	
	        	eighty.this.finish();
	        	eighty.this.startActivityForResult(myIntent, 0);
	    	}	     	
	    	});		
	}
}
