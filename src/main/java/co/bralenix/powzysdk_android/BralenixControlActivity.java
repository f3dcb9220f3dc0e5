/*
 * Hosts the loading flow for one item: it shows a loading screen, fetches the item's unit in the
 * background, and launches the unit screen once both a minimum loading time has passed and a unit
 * is available. State is shared through BralenixSDK.unitData, which onCreate fills with the item
 * ID and orientation and the fetch task fills with the unit. processUnit turns the unit type into
 * a step list in unitData.unitFlow before loadUnit starts BralenixUnitActivity1 with request code
 * 1. Its result either swaps in a success screen or closes this activity.
 */
package co.bralenix.powzysdk_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BralenixControlActivity extends Activity {
	
	/**
	 * contextThis is the activity itself; context is the application context, which the background
	 * task passes to storage and HTTP.
	 */
	protected Context contextThis;
	protected Context context;
	
	private int orientation = 0;
	private BralenixUnitData unitData;
	private RelativeLayout loadingLayout;

	/**
	 * Set once the three-second loading screen has elapsed; loadUnit needs it together with
	 * unitData.haveUnit.
	 */
	private boolean loadingTimeFinished = false;
	
	/**
	 * Off the UI thread, first records the item in BralenixStorage with type 0, then fetches its
	 * unit over HTTP into the shared unitData.
	 */
	private class GetUnitTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {

			String result = "";

			BralenixStorage bralenixStorage = new BralenixStorage(context);
			bralenixStorage.setUnit("{\"ID\":\"" + unitData.itemID + "\", \"type\":0 }");
			
			BralenixHttpConnection httpConnection = new BralenixHttpConnection(context);
			new BralenixCashing(context);
			
			unitData.unit = httpConnection.getUnitForItem(unitData.itemID);
			// A type of zero or below means no usable unit: storage is rewritten with type -2, the
			// activity is finished and the result stays empty.
			if (unitData.unit.type <= 0) {
				bralenixStorage.setUnit("{\"ID\":\"" + unitData.itemID + "\", \"type\":-2 }");
				finish();
			}
			else {
				result = "Completed";
			}
			
			return result;
		}

		/**
		 * Always hands off to processUnit, even after a failed fetch; types outside 1 to 4 match
		 * no branch there, so nothing further starts.
		 */
		@Override
		protected void onPostExecute(String result) {

			processUnit();
		}
	}
	
    /**
     * Keeps the loading screen up for at least three seconds before loadUnit is tried.
     */
    private class LoadingScreenTimer extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			
			try {
				Thread.sleep(3000);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return "Completed";
		}

		/**
		 * Marks the minimum time as elapsed and retries loadUnit. This and unitProcessed both call
		 * it, and only a call that finds both conditions true launches the unit screen.
		 */
		@Override
		protected void onPostExecute(String result) {
			loadingTimeFinished = true;
			
			loadUnit();
		}
	}
	
    /**
     * Replaces the content view with a result screen: a full-screen image (congratulation on
     * success, sorry otherwise) under a vertical stack of three weighted rows, of which only the
     * middle one holds a view.
     */
    private void designFinishLayout(boolean success) {
    	
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	loadingLayout = new RelativeLayout(BralenixControlActivity.this);
    	loadingLayout.setBackgroundColor(Color.rgb(49, 57, 72));
    	loadingLayout.setLayoutParams(lp);
    	
    	// Decoration image
    	ImageView imageView = new ImageView(BralenixControlActivity.this);
    	FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams (
    			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	imageView.setScaleType(ScaleType.FIT_CENTER);
    	imageView.setLayoutParams(fp);
    	imageView.setBackgroundColor(Color.rgb(49, 57, 72));
    	if (success == true) {
    		imageView.setImageBitmap(new BralenixData().getCongratulationImage());
    	}
    	else {
    		imageView.setImageBitmap(new BralenixData().getSorryImage());
    	}
    	loadingLayout.addView(imageView);

    	ViewGroup.LayoutParams lLP = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout mainLinearLayout = new LinearLayout(BralenixControlActivity.this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setLayoutParams(lLP);
		loadingLayout.addView(mainLinearLayout);
    	
		LinearLayout.LayoutParams lLPU = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lLPU.weight = 0.50f;
		LinearLayout productsImageLinearLayout = new LinearLayout(BralenixControlActivity.this);
		productsImageLinearLayout.setOrientation(LinearLayout.VERTICAL);
		productsImageLinearLayout.setLayoutParams(lLPU);
		mainLinearLayout.addView(productsImageLinearLayout);
		

		LinearLayout.LayoutParams lLPB = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lLPB.weight = 0.70f;
		LinearLayout buttonsImageLinearLayout = new LinearLayout(BralenixControlActivity.this);
		buttonsImageLinearLayout.setOrientation(LinearLayout.VERTICAL);
		buttonsImageLinearLayout.setGravity(Gravity.CENTER);
		buttonsImageLinearLayout.setLayoutParams(lLPB);
		mainLinearLayout.addView(buttonsImageLinearLayout);
		

		// Invisible tap area that closes the activity
		ViewGroup.LayoutParams buttonsLinearLayoutParameters = new ViewGroup.LayoutParams((int)(250 * unitData.sp * unitData.screenIndex), LayoutParams.MATCH_PARENT);
		TextView statusTextView = new TextView(BralenixControlActivity.this);
		
		// Width scales with font density and screen bucket: scaledDensity 2.0 on a normal screen
		// (1.0) gives 250 × 2.0 × 1.0 = 500 px.
		statusTextView.setLayoutParams(buttonsLinearLayoutParameters);
		buttonsImageLinearLayout.addView(statusTextView);
		
		// No result is set before finishing here, so the caller receives the default
		// RESULT_CANCELED.
		statusTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				BralenixControlActivity.this.finish();
			}
		});
		
		
		LinearLayout.LayoutParams lLPF = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lLPF.weight = 0.80f;
		LinearLayout friendsProductsImageLinearLayout = new LinearLayout(BralenixControlActivity.this);
		friendsProductsImageLinearLayout.setOrientation(LinearLayout.VERTICAL);
		friendsProductsImageLinearLayout.setLayoutParams(lLPF);
		mainLinearLayout.addView(friendsProductsImageLinearLayout);
		

		setContentView(loadingLayout);
	}
	
	/**
	 * Request code 1 is the unit activity started by loadUnit: RESULT_OK shows the success screen,
	 * any other result closes this activity. Other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){
				designFinishLayout(true);
			}
			else {
				finish();
			}
		}
	}
	
	/**
	 * Does nothing until both the loading timer and the unit are ready; request code 1 routes the
	 * unit screen's outcome back to onActivityResult.
	 */
	private void loadUnit() {
		
		if ((loadingTimeFinished == true) && (unitData.haveUnit == true)) {
			
			Intent intent = new Intent(this, BralenixUnitActivity1.class);			
			startActivityForResult(intent, 1);
		}
	}
	
	protected void unitProcessed() {
		
		loadUnit();
	}
	
	/**
	 * Returns RESULT_OK to the caller, reusing the launching intent with an extra added.
	 */
	public void finishFunction() {
		getIntent().putExtra("TADA","bla bla bla");
		setResult(RESULT_OK,  getIntent());
		finish();
	}
	
	/**
	 * Turns the unit type into the step list in unitData.unitFlow: 1 → {2}, 2 → {1, 2}, 3 → {1}, 4
	 * → {3}. Types 1 to 3 go straight to unitProcessed, while type 4 hands control to
	 * BralenixProcessHtmlUnit instead.
	 */
	private void processUnit() {
		
		if (unitData.unit.type == 1) {
			unitData.unitFlow = new int[1];
			unitData.unitFlow[0] = 2;
			
			unitProcessed();
		}
		else if (unitData.unit.type == 2) {
			unitData.unitFlow = new int[2];
			unitData.unitFlow[0] = 1; unitData.unitFlow[1] = 2;
			
			unitProcessed();
		}
		else if (unitData.unit.type == 3) {
			unitData.unitFlow = new int[1];
			unitData.unitFlow[0] = 1;
			
			unitProcessed();
		}
		else if (unitData.unit.type == 4) {
			unitData.unitFlow = new int[1];
			unitData.unitFlow[0] = 3;
			
			new BralenixProcessHtmlUnit(BralenixControlActivity.this).processHtmlUnit();
		}
	}
	
	/**
	 * Fills unitData.sp and screenIndex, the two factors that every pixel size in this activity is
	 * multiplied by, so it must run before designLoadingLayout.
	 */
	private void setScreenParameters() {
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		unitData.sp = displayMetrics.scaledDensity;
		
		// The mask keeps only the screen-size bucket bits of screenLayout.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
	    switch(screenSize) {
	    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    		unitData.screenIndex = 1.5f;
	    		
	    		break;
	    		
	    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    		unitData.screenIndex = 1.0f;
    
	    		break;
	    		
	    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    		unitData.screenIndex = 0.75f;
	    		
	    		break;
	    		
	    	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	    		unitData.screenIndex = 2.5f;
	    		
	    		break;
	    		
	    	// Any other bucket, such as undefined, leaves screenIndex at its previous value.
	    	default:
	    		break;
	    }
	}
	
	/**
	 * Builds the loading screen: a full-screen image under a vertical stack whose third row
	 * centres a spinner between two equally weighted spacers.
	 */
	public void designLoadingLayout() {
    	
    	RelativeLayout.LayoutParams relativeLayoutParameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	loadingLayout = new RelativeLayout(BralenixControlActivity.this);
    	loadingLayout.setBackgroundColor(Color.rgb(49, 57, 72));
    	loadingLayout.setLayoutParams(relativeLayoutParameters);
    	
    	// Decoration image
    	ImageView imageView = new ImageView(BralenixControlActivity.this);
    	FrameLayout.LayoutParams frameLayoutParameter = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	imageView.setScaleType(ScaleType.FIT_CENTER);
    	imageView.setLayoutParams(frameLayoutParameter);
    	imageView.setBackgroundColor(Color.rgb(49, 57, 72));
    	imageView.setImageBitmap(new BralenixData().getLoadingImage());
    	loadingLayout.addView(imageView);

    	LinearLayout.LayoutParams mainLinearLayoutParameter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout mainLinearLayout = new LinearLayout(BralenixControlActivity.this);
		mainLinearLayout.setLayoutParams(mainLinearLayoutParameter);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.addView(mainLinearLayout);
    	
		LinearLayout.LayoutParams productsImageLinearLayoutParameter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		productsImageLinearLayoutParameter.weight = 0.60f;
		LinearLayout productsImageLinearLayout = new LinearLayout(BralenixControlActivity.this);
		productsImageLinearLayout.setLayoutParams(productsImageLinearLayoutParameter);
		mainLinearLayout.addView(productsImageLinearLayout);
		

		LinearLayout.LayoutParams buttonsImageLinearLayoutParameter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttonsImageLinearLayoutParameter.weight = 0.80f;
		LinearLayout buttonsImageLinearLayout = new LinearLayout(BralenixControlActivity.this);
		buttonsImageLinearLayout.setLayoutParams(buttonsImageLinearLayoutParameter);
		mainLinearLayout.addView(buttonsImageLinearLayout);
		

		// Spinner row, centred between two equally weighted spacers
		LinearLayout.LayoutParams bralenixLogoImageLinearLayoutParameter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bralenixLogoImageLinearLayoutParameter.weight = 0.60f;
		bralenixLogoImageLinearLayoutParameter.gravity = Gravity.CENTER_HORIZONTAL;
		
		LinearLayout bralenixLogoImageLinearLayout = new LinearLayout(BralenixControlActivity.this);
		bralenixLogoImageLinearLayout.setLayoutParams(bralenixLogoImageLinearLayoutParameter);
		mainLinearLayout.addView(bralenixLogoImageLinearLayout);
		
		
		LinearLayout.LayoutParams linearLayoutLeftParameter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayoutLeftParameter.weight = 1.00f;
		
		LinearLayout linearLayoutLeft = new LinearLayout(BralenixControlActivity.this);
		linearLayoutLeft.setLayoutParams(linearLayoutLeftParameter);
		bralenixLogoImageLinearLayout.addView(linearLayoutLeft);
		
		// The spinner is square, with side 40 × sp × screenIndex; sp 3.0 on a large screen (1.5)
		// gives 180 px.
		RelativeLayout.LayoutParams spinnerParameters = new RelativeLayout.LayoutParams((int)(40 * unitData.sp * unitData.screenIndex), (int)(40 * unitData.sp * unitData.screenIndex));
		ProgressBar spinner = new ProgressBar(BralenixControlActivity.this);
		spinner.setLayoutParams(spinnerParameters);
		bralenixLogoImageLinearLayout.addView(spinner);
		

		LinearLayout.LayoutParams linearLayoutRightParameter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayoutRightParameter.weight = 1.00f;
		
		LinearLayout linearLayoutRight = new LinearLayout(BralenixControlActivity.this);
		linearLayoutRight.setLayoutParams(linearLayoutRightParameter);
		bralenixLogoImageLinearLayout.addView(linearLayoutRight);
    	

		setContentView(loadingLayout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The item ID, orientation and fetched unit are written into this shared static object, so
		// they outlive this activity instance.
		unitData = BralenixSDK.unitData;
		context = this.getApplicationContext();
		contextThis = this;

		Intent intent = getIntent();
		unitData.itemID = intent.getStringExtra("itemID");
		// Orientation defaults to portrait when the intent supplies none, and it is applied before
		// any layout is built.
		unitData.gameOrientation = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setRequestedOrientation(unitData.gameOrientation);
		
		// When unitData already holds a unit, neither the loading screen nor the tasks are
		// started.
		if (unitData.haveUnit == false) {
			setScreenParameters();
			designLoadingLayout();
			new LoadingScreenTimer().execute(); 

			// Since API 11, execute() runs AsyncTasks one at a time, so this fetch starts only
			// after the three-second timer task finishes.
			new GetUnitTask().execute();
		}
	}
}
