/*
 * A full-screen unit activity that takes the SDK-wide static unitData. In onCreate it creates its
 * video, question and three answer views in code, each bound to this activity. It also sets up a
 * GMT date formatter. processCurrentFlow looks up the unit flow entry at currentFlow. The
 * answer-box IDs, selection and timing fields start at the defaults given here.
 */
package co.bralenix.powzysdk_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BralenixUnitActivity1 extends Activity
{
	/**
	 * Holds the application context. contextThis holds the activity itself, for code that needs an
	 * Activity-bound context.
	 */
	private Context 					context;
	private Context 					contextThis;
	/**
	 * -1 means no answer ID has been assigned to this box yet.
	 */
	private int 						checkBox1AnswerID = -1;
	private int 						checkBox2AnswerID = -1;
	private int 						checkBox3AnswerID = -1;
	private Date 						dateEnd;
	private Date 						dateStart;
	private BralenixUnitData				unitData;
	private SimpleDateFormat			dateFormatGmt;
	/**
	 * 0 means no answer box is selected. correctAnswerID and orientation also start at 0.
	 */
	private int 						checkBoxSelected = 0;
	private int 						correctAnswerID = 0;
	private int 						orientation = 0;
	private boolean						loadingTimeFinished = false;
	private VideoView					videoView;
	private TextView					questionText;
	private LinearLayout				checkBox1;
	private LinearLayout				checkBox2;
	private LinearLayout				checkBox3;
	private TextView					checkBoxText1;
	private TextView					checkBoxText2;
	private TextView					checkBoxText3;
	private RelativeLayout				loadingLayout;
	private TextView					finishTitle;
	private TextView					finishSubtitle;
	private TextView					finishDescription;
	
	/**
	 * Acts only while currentFlow is a valid index. Entries other than 1 and 2 are read as a
	 * question count, e.g. unitFlow {1, 3} with currentFlow 1 gives 3.
	 */
	private void processCurrentFlow()
	{
		if (unitData.unitFlow.length > unitData.currentFlow)
		{
			if (unitData.unitFlow[unitData.currentFlow] != 1 && unitData.unitFlow[unitData.currentFlow] != 2)
			{
				int questionCount = unitData.unitFlow[unitData.currentFlow];
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Hides the status bar for this window before any view is built.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Shares the object set by BralenixSDK.showUnitForItem. It is null if the SDK never set
		// it.
		unitData = BralenixSDK.unitData;

		context = getApplicationContext();
		contextThis = this;
		videoView = new VideoView(this);
		questionText = new TextView(this);
		checkBox1 = new LinearLayout(this);
		checkBox2 = new LinearLayout(this);
		checkBox3 = new LinearLayout(this);
		checkBoxText1 = new TextView(this);
		checkBoxText2 = new TextView(this);
		checkBoxText3 = new TextView(this);
		// Formats as day/month/year, a dash, then 24-hour time. The formatter is pinned to GMT
		// whatever the device's zone.
		dateFormatGmt = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
}
