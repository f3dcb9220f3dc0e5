/*
 * Runs one unit full-screen: it fetches the unit in the background, by item ID or by price, and
 * shows a loading screen for at least three seconds. It then presents the unit as a video, as a
 * video followed by multiple-choice questions, as questions alone, or as an HTML5 game in a
 * WebView, and ends on a success or failure image. onCreate starts StartLoadingScreen and GetUnit,
 * and GetUnit's onPostExecute builds the layout that matches unit.type. The timer and every layout
 * builder call showUnitScreen, which swaps the screen in only once both the timer has expired and
 * that layout is flagged complete. Every outcome passes through successfullyCompleted or
 * unsuccessfullyCompleted, guarded by finished. Each writes a status string and a completed-action
 * record through BralenixStorage, then draws the finish layout.
 */
package co.bralenix.powzysdk_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BralenixUnitActivity extends Activity {
    /**
     * The application context goes to storage, HTTP and network checks; contextThis keeps the
     * Activity itself, because an AlertDialog must be built on an Activity context, not the
     * application one.
     */
    protected Context context;
    protected Context contextThis;
    private BralenixHttpConnection httpConnection;
    /**
     * Stays null until GetUnit finishes; its type, 1 to 4, selects which layout is built and how
     * completion and playback callbacks behave.
     */
    protected BralenixUnit unit;
    private BralenixCashing cashing;

    /**
     * Created in onCreate for every unit type, because onStart, onPause, onStop and onBackPressed
     * call it without checking whether the unit plays a video.
     */
    VideoView videoView;

    /**
     * Assigned twice, first by designLoadingLayout and then by designFinishLayout, so after a unit
     * ends it refers to the finish screen.
     */
    private RelativeLayout loadingLayout;
    private LinearLayout questionLayout;
    private LinearLayout completedLayout;
    private TextView questionText;
    private LinearLayout checkBox1;
    private LinearLayout checkBox2;
    private LinearLayout checkBox3;
    private TextView checkBoxText1;
    private TextView checkBoxText2;
    private TextView checkBoxText3;
    private TextView finishTitle;
    private TextView finishDescription;
    private TextView finishSubtitle;
    private RelativeLayout html5Layout;
    WebView html5WebView;

    /**
     * Set by designQuestionHtml5 and loaded only later in showUnitScreen, so the page does not
     * start before the loading delay is over.
     */
    private String htmlURL = "";
    
    RelativeLayout defaultVideoLayout;
    ProgressBar progresBar;

    /**
     * Read from the intent extras; priceForUnit is used when type is 2 and itemID when type is 1,
     * and itemID is also embedded in every status string written to storage.
     */
    private double priceForUnit;
    String itemID;

    /**
     * Zero-based position in the current question list; successfullyAnswered advances it and
     * completion is reached when it equals the list size.
     */
    private int currentQuestion = 0;
    /**
     * Set by the first call to successfullyCompleted or unsuccessfullyCompleted, so later calls (a
     * second click, a late WebView callback) write no further record.
     */
    private boolean finished = false;
    /**
     * Stops the WebChromeClient and the cancel button from reporting the game's outcome more than
     * once, since onProgressChanged fires repeatedly per page.
     */
    private boolean htmlCompleted = false;

    /**
     * Each flag becomes true once the matching layout is fully built; showUnitScreen checks the
     * flag for the unit's type before swapping content.
     */
    private boolean questionLayoutCompleted = false;
    private boolean html5LayoutCompleted = false;
    private boolean defaultVideoLayoutCompleted = false;

    /**
     * Hold the Answer.ID shown in each of the three slots; -1 until setQuestions fills the slot.
     */
    private int checkBox1AnswerID = -1;
    private int checkBox2AnswerID = -1;
    private int checkBox3AnswerID = -1;
    /**
     * 0 means nothing chosen yet, otherwise 1 to 3 for the slot last tapped; the Send handler maps
     * it to the slot's answer ID.
     */
    private int checkBoxSelected = 0;
    /**
     * Compared with the chosen slot's answer ID when Send is tapped; taken from
     * question.correctAnswer, so it is an Answer.ID, not a slot number.
     */
    private int correctAnswerID = 0;

    /**
     * dateStart is set when the unit arrives and dateEnd when it ends; both are formatted in GMT
     * by dateFormatGmt for the completed-action record.
     */
    private Date dateStart;
    private Date dateEnd;
    private SimpleDateFormat dateFormatGmt;

    /**
     * Becomes true three seconds after onCreate; until then showUnitScreen keeps the loading
     * screen even when the unit is ready.
     */
    private boolean loadingTimeFinish = false;

    /**
     * Holds the display's scaledDensity after onCreate; every fixed size below is multiplied by sp
     * and by index to get pixels.
     */
    private float sp = 1;

    /**
     * startPlaying turns true once the MediaPlayer is prepared; onCompletion acts only then, and
     * onError uses it to pick its message.
     */
    boolean startPlaying = false;
    /**
     * Guards showUnitScreen so the video is started and its layout set only once, even if
     * showUnitScreen runs again.
     */
    boolean videoStarted = false;
    String videoUrl = "";
    /**
     * Size multiplier chosen in onCreate from the screen-size class: 0.75 small, 1 normal, 1.5
     * large, 2.5 xlarge, and 1 when the class is undefined.
     */
    float index = 1;
    /**
     * Intent extra that picks how GetUnit fetches the unit: 1 by item ID, 2 by price; any other
     * value closes the activity.
     */
    int type = 0;
    boolean isBack = false;


    /**
     * Only the SCREENLAYOUT_SIZE_MASK bits of the configuration, compared against the size
     * constants to set index.
     */
    int screenSize;

    /**
     * Builds the result screen: a full-screen success or failure image with a transparent tap area
     * on top that closes the activity.
     */
    private void designFinishLayout(boolean success) {
        RelativeLayout.LayoutParams layoutParamsl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(Color.rgb(49, 57, 72));
        loadingLayout.setLayoutParams(layoutParamsl);

        ImageView imageBackground = new ImageView(this);

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageBackground.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageBackground.setLayoutParams(layoutParams);
        imageBackground.setBackgroundColor(Color.rgb(49, 57, 72));
        if (success) {
            imageBackground.setImageBitmap(new BralenixData().getCongratulationImage());
        } else {
            imageBackground.setImageBitmap(new BralenixData().getSorryImage());
        }
        loadingLayout.addView(imageBackground);

        layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout questionMainLayout = new LinearLayout(this);
        questionMainLayout.setOrientation(LinearLayout.VERTICAL);
        questionMainLayout.setLayoutParams(layoutParams);
        loadingLayout.addView(questionMainLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // With MATCH_PARENT children and weights, LinearLayout gives each child parent + weight ×
        // (parent − n × parent) / sum of weights; when the weights sum to n − 1 that is parent ×
        // (1 − weight). Here 0.5, 0.7 and 0.8 (sum 2.0, three children) give bands of 50%, 30% and
        // 20% of the height.
        lp.weight = 0.5f;
        LinearLayout firstLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.VERTICAL);
        firstLayout.setLayoutParams(lp);
        questionMainLayout.addView(firstLayout);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lp.weight = 0.7f;
        LinearLayout secondLayout = new LinearLayout(this);
        secondLayout.setGravity(Gravity.CENTER);
        secondLayout.setOrientation(LinearLayout.VERTICAL);
        secondLayout.setLayoutParams(lp);
        questionMainLayout.addView(secondLayout);

        // Invisible TextView of 250 × sp × index pixels in the middle band, centred by its
        // parent's gravity; tapping it closes the activity. With sp 2 and index 1.5 it is 750 px
        // wide.
        layoutParams = new ViewGroup.LayoutParams((int) (250 * sp * index), LayoutParams.MATCH_PARENT);
        TextView tvFinish = new TextView(this);
        tvFinish.setLayoutParams(layoutParams);
        secondLayout.addView(tvFinish);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lp.weight = 0.8f;
        LinearLayout thirdLayout = new LinearLayout(this);
        thirdLayout.setOrientation(LinearLayout.VERTICAL);
        thirdLayout.setLayoutParams(lp);
        questionMainLayout.addView(thirdLayout);

        // Replaces whatever screen was showing, including a playing video or the question layout.
        setContentView(loadingLayout);
    }

    /**
     * Builds the question screen once per activity: an upper half with the question text and a
     * lower green half with three tappable answer boxes and a Send button. It needs
     * initializeDesign to have run first, because it adds questionText and the checkBoxText views
     * to new parents, and adding them a second time would fail.
     */
    private void designQuestionLayout() {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        questionLayout = new LinearLayout(this);
        questionLayout.setOrientation(LinearLayout.VERTICAL);
        questionLayout.setLayoutParams(layoutParams);

        questionLayout.setBackgroundColor(Color.BLUE);

        // mainLayout and botLayout (added at the end) both have weight 1 with MATCH_PARENT height,
        // so each gets exactly half the screen height.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setBackgroundColor(Color.rgb(49, 57, 72));

        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        questionLayout.addView(mainLayout);

        // mainLayout's four columns weigh 0.95, 0.35, 0.95 and 0.75, which sum to three for four
        // children, so their widths are 5%, 65%, 5% and 25%; the 65% column holds the question.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.95f;
        LinearLayout midleLayout = new LinearLayout(this);
        midleLayout.setOrientation(LinearLayout.VERTICAL);
        midleLayout.setLayoutParams(layoutParams);
        mainLayout.addView(midleLayout);

        // Rows of the question column weigh 0.85, 0.8, 0.8, 0.6 and 0.85; with a sum of 3.9 over
        // five children the smallest weight, the question-text row, gets the largest share, about
        // 38% of the column.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.35f;

        LinearLayout miniMainLayout = new LinearLayout(this);
        miniMainLayout.setOrientation(LinearLayout.VERTICAL);
        miniMainLayout.setLayoutParams(layoutParams);
        mainLayout.addView(miniMainLayout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.85f;

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);

        miniMainLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.8f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);

        miniMainLayout.addView(layout);

        TextView questText = new TextView(this);
        questText.setTextSize(24 * index);
        questText.setTextColor(Color.WHITE);
        questText.setText("Question:");
        layout.addView(questText);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.8f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);

        miniMainLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.6f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        miniMainLayout.addView(layout);

        // questionText was created in initializeDesign and only styled here, so setQuestions can
        // set its text through the same field.
        questionText.setTextSize(18 * index);
        questionText.setTextColor(Color.WHITE);

        layout.addView(questionText);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.85f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);

        miniMainLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.95f;

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        mainLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.75f;

        LinearLayout rightLayout = new LinearLayout(this);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setLayoutParams(layoutParams);
        // rightLayout rows weigh 0.9, 0.2 and 0.9, summing to two over three children, so the
        // middle row gets 80% and the outer rows 10% each.
        mainLayout.addView(rightLayout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.9f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        rightLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.2f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        rightLayout.addView(layout);

        ImageView logoImageView = new ImageView(this);
        ViewGroup.LayoutParams layoutParamsLogo = new FrameLayout.LayoutParams((int) (120 * sp * index), (int) (120 * sp * index));
        logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoImageView.setLayoutParams(layoutParamsLogo);

        layout = new LinearLayout(this);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.9f;
        layout.setLayoutParams(layoutParams);
        rightLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        // botLayout columns weigh 0.93, 0.42, 0.9 and 0.75, summing to three, which gives widths
        // of 7%, 58%, 10% and 25%; the 58% column holds the answers and the 25% column the Send
        // button.
        LinearLayout botLayout = new LinearLayout(this);
        botLayout.setBackgroundColor(Color.rgb(154, 207, 0));
        botLayout.setLayoutParams(layoutParams);
        botLayout.setOrientation(LinearLayout.HORIZONTAL);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.93f;

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        botLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.42f;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        botLayout.addView(linearLayout);

        // This column's seven rows weigh 0.9, 0.8, 0.95, 0.8, 0.95, 0.8 and 0.8, summing to six,
        // so heights are 10% top margin, then three answer rows of 20% split by two 5% gaps, then
        // a 20% bottom margin.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.9f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        linearLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.8f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        linearLayout.addView(layout);

        // Answer boxes are 29 × sp × index pixels square; with sp 2 and index 1 that is 58 px.
        layoutParams = new LinearLayout.LayoutParams((int) (29 * sp * index), (int) (29 * sp * index));

        // Replaces the box made in initializeDesign; the click listeners refer to the fields, so
        // they always act on these new boxes.
        checkBox1 = new LinearLayout(this);

        checkBox1.setLayoutParams(layoutParams);
        checkBox1.setBackgroundColor(Color.WHITE);
        layout.addView(checkBox1);
        // The three boxes behave as a radio group: the tapped box turns dark and the other two
        // return to white, and checkBoxSelected records the slot.
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBoxSelected = 1;
                checkBox1.setBackgroundColor(Color.rgb(49, 57, 72));
                checkBox2.setBackgroundColor(Color.WHITE);
                checkBox3.setBackgroundColor(Color.WHITE);
            }
        });

        // Fixed 20 × sp × index pixel gap between the box and its answer text.
        layoutParams = new LinearLayout.LayoutParams((int) (20 * sp * index), LayoutParams.MATCH_PARENT);

        LinearLayout spaceLayout = new LinearLayout(this);
        spaceLayout.setLayoutParams(layoutParams);
        layout.addView(spaceLayout);

        checkBoxText1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkBoxText1.setTextSize(20 * index);
        checkBoxText1.setTextColor(Color.WHITE);
        checkBoxText1.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(checkBoxText1);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.95f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        linearLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.8f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);

        linearLayout.addView(layout);

        // Second answer box, same size as the first.
        layoutParams = new LinearLayout.LayoutParams((int) (29 * sp * index), (int) (29 * sp * index));

        checkBox2 = new LinearLayout(this);

        checkBox2.setLayoutParams(layoutParams);
        checkBox2.setBackgroundColor(Color.WHITE);
        layout.addView(checkBox2);

        // Same radio-group behaviour as checkBox1, for slot 2.
        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBoxSelected = 2;
                checkBox2.setBackgroundColor(Color.rgb(49, 57, 72));
                checkBox1.setBackgroundColor(Color.WHITE);
                checkBox3.setBackgroundColor(Color.WHITE);
            }
        });
        layoutParams = new LinearLayout.LayoutParams((int) (20 * sp * index), LayoutParams.MATCH_PARENT);

        spaceLayout = new LinearLayout(this);
        spaceLayout.setLayoutParams(layoutParams);
        layout.addView(spaceLayout);

        checkBoxText2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkBoxText2.setTextSize(20 * index);
        checkBoxText2.setTextColor(Color.WHITE);
        checkBoxText2.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(checkBoxText2);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.95f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        linearLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.8f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);

        linearLayout.addView(layout);

        // Third answer box, same size as the first.
        layoutParams = new LinearLayout.LayoutParams((int) (29 * sp * index), (int) (29 * sp * index));

        checkBox3 = new LinearLayout(this);

        checkBox3.setLayoutParams(layoutParams);
        checkBox3.setBackgroundColor(Color.WHITE);
        layout.addView(checkBox3);

        // Same radio-group behaviour as checkBox1, for slot 3.
        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBoxSelected = 3;
                checkBox3.setBackgroundColor(Color.rgb(49, 57, 72));
                checkBox1.setBackgroundColor(Color.WHITE);
                checkBox2.setBackgroundColor(Color.WHITE);
            }
        });
        layoutParams = new LinearLayout.LayoutParams((int) (20 * sp * index), LayoutParams.MATCH_PARENT);

        spaceLayout = new LinearLayout(this);
        spaceLayout.setLayoutParams(layoutParams);
        layout.addView(spaceLayout);

        checkBoxText3.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkBoxText3.setTextSize(20 * index);
        checkBoxText3.setTextColor(Color.WHITE);
        checkBoxText3.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(checkBoxText3);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.8f;

        layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);

        linearLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.9f;

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        botLayout.addView(layout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.75f;

        LinearLayout rightBotLayout = new LinearLayout(this);
        rightBotLayout.setOrientation(LinearLayout.VERTICAL);
        rightBotLayout.setLayoutParams(layoutParams);
        botLayout.addView(rightBotLayout);

        // rightBotLayout rows weigh 0.52, 0.63 and 0.85, summing to two over three children,
        // giving 48%, 37% and 15%; the Send button sits in the 37% row.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.52f;

        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        rightBotLayout.addView(linearLayout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.63f;

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        rightBotLayout.addView(layout);

        TextView sendText = new TextView(this);
        sendText.setLayoutParams(new ViewGroup.LayoutParams((int) (120 * sp * index), LayoutParams.MATCH_PARENT));
        sendText.setGravity(Gravity.CENTER);
        sendText.setBackgroundColor(Color.rgb(101, 132, 37));
        sendText.setTextSize(21 * index);
        sendText.setTextColor(Color.WHITE);
        sendText.setText("Send");
        layout.addView(sendText);

        // Any wrong answer ends the whole unit as a failure; a right one moves to the next
        // question or completes the unit.
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no box has been tapped checkBoxSelected is 0 and the ID compared stays 0.
                int checkBoxID = 0;
                if (checkBoxSelected == 1) {
                    checkBoxID = checkBox1AnswerID;
                } else if (checkBoxSelected == 2) {
                    checkBoxID = checkBox2AnswerID;
                } else if (checkBoxSelected == 3) {
                    checkBoxID = checkBox3AnswerID;
                }
                // Example: the slots show answers with IDs 7, 3 and 5 and correctAnswer is 3;
                // tapping slot 2 sends 3, which matches, so successfullyAnswered runs.
                if (checkBoxID == correctAnswerID) {
                    successfullyAnswered();
                } else {
                    unsuccessfullyCompleted();
                }
            }
        });
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.85f;

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParams);
        rightBotLayout.addView(layout);

        questionLayout.addView(botLayout);

        // Marks the layout ready, then lets showUnitScreen decide whether the loading delay is
        // over; for type 2 nothing shows yet because it needs the video layout.
        questionLayoutCompleted = true;
        showUnitScreen();
    }

    /**
     * Wires videoView's listeners and wraps it, centred, in defaultVideoLayout with a spinner on
     * top. The video itself starts only when showUnitScreen calls startVideo.
     */
    private void designVideo() {
        ViewGroup.LayoutParams videoViewLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(videoViewLayoutParams);

        // Ends of playback that happen before preparation are ignored through startPlaying. A type
        // 2 unit moves on to its questions and a type 1 unit counts as a success.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setKeepScreenOn(false);
                if (startPlaying) {
                    if (unit.type == 2) {
                        setContentView(questionLayout);
                    } else if (unit.type == 1) {
                        successfullyCompleted();
                    }
                }
            }
        });

        // Preparation hides the spinner and marks playback as started, which lets onCompletion
        // count the end of the video.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progresBar.setVisibility(View.INVISIBLE);
                startPlaying = true;
                defaultVideoLayout.removeView(loadingLayout);
            }
        });
        // The message depends on the state: if the video never started while the network is
        // reachable, the video itself is reported as unplayable; otherwise, including failures
        // mid-playback, the user is asked to check the connection.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.setKeepScreenOn(false);
                progresBar.setVisibility(View.INVISIBLE);
                String message = "";
                if (!startPlaying && BralenixPhoneData.isNetworkAvailable(context)) {
                    message = "Sorry we can not play this video";
                } else {
                    message = "Please check internet connection";
                }
                new AlertDialog.Builder(contextThis)
                        .setTitle("Video error")
                        .setMessage(message)
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting startPlaying before retrying keeps a later completion
                                // from counting until the new playback is prepared.
                                startPlaying = false;
                                startVideo();
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and skip to the questions or success.
                return true;
            }
        });

        defaultVideoLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        defaultVideoLayout.setLayoutParams(rl);

        defaultVideoLayout.setLayoutParams(rl);
        // The centred wrapper keeps the video at its own aspect inside the black area rather than
        // stretching it to the screen.
        RelativeLayout smallLayout = new RelativeLayout(this);
        smallLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams paramsT = (RelativeLayout.LayoutParams) smallLayout.getLayoutParams();
        paramsT.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        smallLayout.setLayoutParams(paramsT);

        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progresBar = new ProgressBar(this);
        progresBar.setLayoutParams(rl);

        smallLayout.addView(videoView);

        defaultVideoLayout.addView(smallLayout);
        defaultVideoLayout.addView(progresBar);
        // Marks the video layout ready; for types 1 and 2 showUnitScreen starts playback as soon
        // as the loading delay is also over.
        defaultVideoLayoutCompleted = true;

        showUnitScreen();
    }

    /**
     * Constructs BralenixUpdateCompletedUnits with the application context, then shows the success
     * or failure screen.
     */
    private void finishedUnit(boolean success) {
        new BralenixUpdateCompletedUnits(context);
        designFinishLayout(success);
    }

    /**
     * Creates the question and answer views that designQuestionLayout styles and setQuestions
     * fills; onCreate calls it before anything else touches them.
     */
    private void initializeDesign() {
        questionText = new TextView(this);
        checkBox1 = new LinearLayout(this);
        checkBox2 = new LinearLayout(this);
        checkBox3 = new LinearLayout(this);
        checkBoxText1 = new TextView(this);
        checkBoxText2 = new TextView(this);
        checkBoxText3 = new TextView(this);
    }

    /**
     * Appends one completed-action record to the JSON kept by BralenixStorage under
     * CompletedActions and writes the whole document back.
     */
    private void saveComplitedUnit(int UnitID, String itemID, boolean success, String startDate, String endDate) {
        BralenixStorage storage = new BralenixStorage(context);
        String storString = storage.getCompletedActions();
        {
            try {
                JSONObject object = new JSONObject();
                // With nothing stored yet, the document is built from a single literal holding one
                // record.
                if (storString == null || storString.length() == 0) {
                    object = new JSONObject("{ \"CompletedActions\": [{\"UnitID\": " + UnitID + ", \"ItemID\" : \"" + itemID + "\", \"Success\"=" + success + ", \"StartDate\" : \"" + dateFormatGmt.format(dateStart) + "\", \"EndDate\" : \"" + dateFormatGmt.format(dateEnd) + "\" } ] }");
                } else {
                    // Otherwise the stored document is parsed, its CompletedActions array (or a
                    // new one if the key is absent or null) gets the new record, and the array is
                    // put back under the same key.
                    object = new JSONObject(storString);
                    JSONArray jsonArray = new JSONArray();
                    if (!object.isNull("CompletedActions"))
                        jsonArray = object.getJSONArray("CompletedActions");
                    JSONObject jsonObjectAction = new JSONObject();
                    jsonObjectAction.put("UnitID", unit.ID);
                    jsonObjectAction.put("ItemID", itemID);
                    jsonObjectAction.put("Success", success);
                    jsonObjectAction.put("StartDate", startDate);
                    jsonObjectAction.put("EndDate", endDate);
                    jsonArray.put(jsonObjectAction);
                    object.put("CompletedActions", jsonArray);
                }
                storage.setCompletedActions(object.toString());
            } catch (Exception ex) {
                System.out.println("EXCEPTION" + ex);
            }
        }
    }

    /**
     * Question-only unit: builds the layout, then fills the first question if there is one; with
     * an empty list the answer slots keep their initial blank text.
     */
    private void setBrandedQuestion() {
        designQuestionLayout();
        if (unit.questionUnit.questions.size() > currentQuestion)
            setQuestions(unit.questionUnit.questions.get(currentQuestion));
    }

    /**
     * Hands the HTML5 unit to BralenixProcessHtmlUnit with this activity.
     */
    private void setHtml5Game() {
        new BralenixProcessHtmlUnit(this).processHtmlUnit();
    }

    /**
     * Shows a question with its answers in random order in the three slots. Only the first three
     * shuffled answers are shown; with fewer than three, the unused slots keep what they held
     * before.
     */
    private void setQuestions(BralenixUnit.Question question) {
        questionText.setText(question.text);

        int answerCount = question.answers.size();
        // arr holds the positions 0 to n − 1 in the answers list; shuffling them gives the display
        // order without touching the list itself.
        int[] arr = new int[answerCount];

        for (int i = 0; i < question.answers.size(); i++)
            arr[i] = i;

        int[] newArr = shuffleArray(arr);

        // Example: three answers shuffled to [2, 0, 1] put answers.get(2) in slot 1,
        // answers.get(0) in slot 2 and answers.get(1) in slot 3.
        for (int i = 0; i < question.answers.size(); i++) {
            BralenixUnit.Answer answer = question.answers.get(newArr[i]);
            if (i == 0) {
                checkBox1AnswerID = answer.ID;
                checkBoxText1.setText(answer.answer);
            }
            if (i == 1) {
                checkBox2AnswerID = answer.ID;
                checkBoxText2.setText(answer.answer);
            }
            if (i == 2) {
                checkBox3AnswerID = answer.ID;
                checkBoxText3.setText(answer.answer);
            }
            // Set on every pass of the loop, so with an empty answers list correctAnswerID keeps
            // its previous value.
            correctAnswerID = question.correctAnswer;
        }
    }

    private void setVideo() {
        designVideo();
    }

    /**
     * The question layout is built before the video so that onCompletion can switch straight to
     * it. Its showUnitScreen call does nothing yet, because defaultVideoLayoutCompleted is still
     * false; designVideo's call then shows the video.
     */
    private void setVideoQuestion() {
        designQuestionLayout();
        if (unit.videoQuestionUnit.questions.size() > currentQuestion)
            setQuestions(unit.videoQuestionUnit.questions.get(currentQuestion));
        designVideo();
    }

    /**
     * Shows the unit screen only when both the three-second timer and the layout for unit.type are
     * done. It is called from each of them, so whichever finishes last brings up the screen.
     */
    private void showUnitScreen() {

        if (loadingTimeFinish && unit != null) {
            if (((unit.type == 1 || unit.type == 2) && defaultVideoLayoutCompleted)) {
                // For video units it starts playback and sets the layout only the first time.
                if(!videoStarted) {
                    startVideo();
                    videoStarted = true;
                    setContentView(defaultVideoLayout);
                }
            } else if (unit.type == 3 && questionLayoutCompleted) {
                setContentView(questionLayout);
            } else if (unit.type == 4 && html5LayoutCompleted) {
                // The HTML5 page is loaded here rather than when the WebView is built, so it
                // starts with the screen that shows it.
                html5WebView.loadUrl(htmlURL);
                setContentView(html5Layout);
            }
        }
    }

    /**
     * Shuffles the array in place, each permutation equally likely, and returns the same array it
     * was given.
     */
    static int[] shuffleArray(int[] ar)
    {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--)
        {
            // The swap partner is drawn from 0..i, so each element can stay where it is. Example
            // for [0, 1, 2]: i = 2 draws 0 and gives [2, 1, 0]; i = 1 draws 1 and leaves it
            // unchanged.
            int index = rnd.nextInt(i + 1);
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
        return ar;
    }

    /**
     * Advances to the next question of the list that matches the unit type, 3 for questionUnit and
     * 2 for videoQuestionUnit. Example: with 2 questions, the first right answer sets
     * currentQuestion to 1 and shows question two; the second makes it 2, which equals the size,
     * so the unit completes.
     */
    private void successfullyAnswered()
    {
        if(unit.type == 3) {
            currentQuestion++;
            if(unit.questionUnit.questions.size() == currentQuestion)
                successfullyCompleted();
            else if (unit.questionUnit.questions.size() > currentQuestion)
                setQuestions(unit.questionUnit.questions.get(currentQuestion));
        } else if(unit.type == 2) {
            currentQuestion++;
            if(unit.videoQuestionUnit.questions.size() == currentQuestion)
                successfullyCompleted();
            else if (unit.videoQuestionUnit.questions.size() > currentQuestion)
                setQuestions(unit.videoQuestionUnit.questions.get(currentQuestion));
        }
    }

    /**
     * Records a successful unit once: status type 1 for this item, a completed-action record with
     * Success true, then the congratulation screen.
     */
    private void successfullyCompleted() {
        // dateEnd is refreshed even on repeated calls, but only the first call formats it into a
        // record.
        dateEnd = new Date();
        if (!finished) {
            finished = true;
            BralenixStorage pwzstor = new BralenixStorage(context);
            pwzstor.setUnit("{\"ID\":\"" + itemID + "\", \"type\":1 }");
            saveComplitedUnit(unit.ID, itemID, true, dateFormatGmt.format(dateStart), dateFormatGmt.format(dateEnd));
            finishedUnit(true);
        }
    }
    /**
     * Same as successfullyCompleted with failure values: status type -1, Success false and the
     * sorry screen.
     */
    private void unsuccessfullyCompleted() {
        dateEnd = new Date();
        if (!finished) {
            finished = true;
            BralenixStorage pwzstor = new BralenixStorage(context);
            pwzstor.setUnit("{\"ID\":\"" + itemID + "\", \"type\":-1 }");
            saveComplitedUnit(unit.ID, itemID, false, dateFormatGmt.format(dateStart), dateFormatGmt.format(dateEnd));
            finishedUnit(false);
        }
    }

    /**
     * Builds and shows the loading screen: a full-screen image with a progress spinner in a lower
     * band.
     */
    public void designLoadingLayout() {
        RelativeLayout.LayoutParams layoutParamsl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(Color.rgb(49, 57, 72));
        loadingLayout.setLayoutParams(layoutParamsl);

        ImageView imageBackground = new ImageView(this);

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageBackground.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageBackground.setLayoutParams(layoutParams);
        imageBackground.setBackgroundColor(Color.rgb(49, 57, 72));
        imageBackground.setImageBitmap(new BralenixData().getLoadingImage());
        loadingLayout.addView(imageBackground);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout MainLayout = new LinearLayout(this);
        MainLayout.setLayoutParams(linearLayoutParams);
        MainLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.addView(MainLayout);

        // Rows weigh 0.6, 0.8 and 0.6, summing to two over three children, giving 40%, 20% and 40%
        // of the height; the spinner row is the bottom 40%.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 0.6f;
        LinearLayout loadingLayouttop = new LinearLayout(this);
        loadingLayouttop.setLayoutParams(lp);
        MainLayout.addView(loadingLayouttop);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 0.8f;
        LinearLayout loadingLayoutMiddle = new LinearLayout(this);
        loadingLayoutMiddle.setLayoutParams(lp);
        MainLayout.addView(loadingLayoutMiddle);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 0.6f;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout loadingLayoutBot = new LinearLayout(this);
        loadingLayoutBot.setLayoutParams(lp);
        MainLayout.addView(loadingLayoutBot);

        // The left and right fillers both weigh 1 around a spinner of fixed width b, so each gets
        // (width − b) / 2 and the spinner is centred horizontally.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 1f;
        LinearLayout loadingLayoutLeft = new LinearLayout(this);
        loadingLayoutLeft.setLayoutParams(lp);
        loadingLayoutBot.addView(loadingLayoutLeft);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (40 * sp * index), (int) (40 * sp * index));
        ProgressBar bar = new ProgressBar(this);
        bar.setLayoutParams(layoutParams2);
        loadingLayoutBot.addView(bar);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 1f;
        LinearLayout loadingLayoutRight = new LinearLayout(this);
        loadingLayoutRight.setLayoutParams(lp);
        loadingLayoutBot.addView(loadingLayoutRight);

        setContentView(loadingLayout);
    }

    /**
     * Builds the HTML5 screen: a WebView filling the layout with a close image in the top-right
     * corner. The game reports its result by navigating to a fixed game-ended address, caught in
     * onProgressChanged, and the url argument is kept in htmlURL for showUnitScreen to load.
     */
    @SuppressLint("NewApi")
    public void designQuestionHtml5(String url) {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rl.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);

        html5Layout = new RelativeLayout(this);
        html5Layout.setLayoutParams(rl);
        html5Layout.setBackgroundColor(Color.rgb(49, 57, 72));

        ViewGroup.LayoutParams layaoutHtml5 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        html5WebView = new WebView(this);

        html5WebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        html5WebView.setLayoutParams(layaoutHtml5);
        html5WebView.getSettings().setJavaScriptEnabled(true);

        // The bundle's own files load from file://, but its scripts reach no other file or origin.
        html5WebView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            html5WebView.getSettings().setAllowFileAccessFromFileURLs(false);
            html5WebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        html5WebView.setBackgroundColor(Color.WHITE);
        // Overview mode with a wide viewport fits the page width to the screen; pinch zoom stays
        // on while the on-screen zoom buttons are hidden where the API allows it.
        html5WebView.getSettings().setLoadWithOverviewMode(true);
        html5WebView.getSettings().setUseWideViewPort(true);
        html5WebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            html5WebView.getSettings().setDisplayZoomControls(false);
        }
        html5Layout.addView(html5WebView);

        ImageView cancleImage = new ImageView(this);

        // Close image of 38 × sp × index pixels, 20 px from the top and right edges.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (38 * sp * index), (int) (38 * sp * index));
        layoutParams1.setMargins(0, 20, 20, 0);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cancleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cancleImage.setLayoutParams(layoutParams1);
        cancleImage.setImageBitmap(new BralenixData().getCancleImage());
        html5Layout.addView(cancleImage);

        // Closing the game blanks the WebView, clearView before API 18 and about:blank from then
        // on, and marks htmlCompleted first so the blank page cannot report again; the unit is
        // then recorded as failed.
        cancleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                    html5WebView.clearView();
                else
                    html5WebView.loadUrl("about:blank");
                htmlCompleted = true;
                unsuccessfullyCompleted();
            }
        });

        // Load errors for any address other than the game-ended one write status -2 and close the
        // activity. Errors for the game-ended address are skipped, because onProgressChanged
        // handles that address.
        html5WebView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (!failingUrl.startsWith("http://games.example/gameEnded")) {
                    BralenixStorage pwzstor = new BralenixStorage(context);
                    pwzstor.setUnit("{\"ID\":\"" + itemID + "\", \"type\":-2 }");
                    finish();
                }
            }

            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });

        // Each progress step checks the current URL for the game-ended prefix. Both sides are
        // compared in lower case, so the address matches whatever its casing.
        html5WebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (htmlCompleted)
                    return; // no need to do this all over again.

                String urlToProcess = view.getUrl();
                if (urlToProcess != null
                        && urlToProcess
                        .toLowerCase()
                        .startsWith("http://games.example/gameended")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                        html5WebView.clearView();
                    else
                        html5WebView.loadUrl("about:blank");
                    // The success query parameter carries the result: a URL ending in
                    // ?success=true counts as a success and any other value, for example
                    // ?success=false, as a failure.
                    String success = Uri.parse(urlToProcess).getQueryParameter(
                            "success");
                    if (success.equals("true")) {
                        htmlCompleted = true;
                        successfullyCompleted();
                    } else {
                        htmlCompleted = true;
                        unsuccessfullyCompleted();
                    }
                }
            }
        });
        htmlURL = url;
        // Marks the HTML5 layout ready; showUnitScreen loads htmlURL once the loading delay is
        // also over.
        html5LayoutCompleted = true;
        showUnitScreen();
    }

    /**
     * Stops the video and closes the screen at once, without recording any outcome for the unit.
     */
    @Override
    public void onBackPressed() {
        videoView.setKeepScreenOn(false);
        videoView.stopPlayback();
        finish();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before any content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this.getApplicationContext();
        contextThis = this;
        videoView = new VideoView(this);
        // Example: on a large screen the masked value equals SCREENLAYOUT_SIZE_LARGE, so index
        // becomes 1.5 and a 29-unit answer box at sp 2 measures 87 px.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        Intent intent = getIntent();
        // priceForUnit defaults to 0 and type to 0; a type of 0 makes GetUnit close the activity.
        priceForUnit = intent.getDoubleExtra("priceForUnit", 0);
        itemID = intent.getStringExtra("itemID");
        type = intent.getIntExtra("type", 0);

        cashing = new BralenixCashing(context);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // scaledDensity includes the user's font scale, so the fixed sizes grow with larger system
        // text.
        sp = displayMetrics.scaledDensity;

        // Dates are written as day/month/year - hours:minutes:seconds in GMT, whatever the
        // device's time zone.
        dateFormatGmt = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Must run before any design method, which all use the views it creates.
        initializeDesign();


        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            index = 1.5f;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            index = 1;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            index = 0.75f;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            index = 2.5f;
        }

        // The three-second timer starts before the unit fetch, so the loading screen shows for at
        // least that long however fast the unit arrives.
        new StartLoadingScreen().execute();

        designLoadingLayout();

        new BralenixUpdateCompletedUnits(context);

        // The unit is fetched off the main thread; its onPostExecute builds the matching layout.
        new GetUnit().execute();
    }

    /**
     * Playback always stops on pause; if the pause came from the screen turning off, the activity
     * closes as well.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoView.stopPlayback();
        PowerManager powMan = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!powMan.isScreenOn()) {
            finish();
        }
    }

    /**
     * Resumes videoView whenever the activity becomes visible again.
     */
    @Override
    public void onStart() {
        videoView.start();
        super.onStart();
    }

    /**
     * stopPlayback releases the player, so showing the video again needs a new URI from
     * startVideo.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoView.stopPlayback();
    }
    /**
     * Runs StartVideo, which shows the spinner, picks the URL for the unit type and starts
     * playback; the retry button in onError calls it as well.
     */
    public void startVideo() {
        new StartVideo().execute();
    }

    private class DownloadLoadingImage extends AsyncTask<String, Void, String> {
        Context context;
        ImageView imageView;
        RelativeLayout loadingLayout;

        @Override
        protected String doInBackground(String... params) {
            String returnString = "Completed";
            return returnString;
        }

        @Override
        protected void onPostExecute(String s) {
            loadingLayout.addView(imageView);
        }
    }

    /**
     * Fetches the unit off the main thread, then builds the layout for its type on the main
     * thread.
     */
    private class GetUnit extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String returnString = "Completed";
            BralenixStorage pwzstor = new BralenixStorage(context);
            // Writes status type 0 for this item before the request, so storage shows the unit as
            // in progress until an outcome overwrites it.
            pwzstor.setUnit("{\"ID\":\"" + itemID + "\", \"type\":0 }");
            httpConnection = new BralenixHttpConnection(context);
            cashing = new BralenixCashing(context);
            if (type == 1) {
                unit = httpConnection.getUnitForItem(itemID);
            } else if (type == 2) {
                unit = httpConnection.getUnitForPrice(priceForUnit);
            }else{
                finish();
                return "";
            }

            // A unit whose type is 0 or below writes status -2 and closes the activity;
            // onPostExecute then matches none of the types 1 to 4 and builds nothing.
            if(unit.type<=0){
                pwzstor.setUnit("{\"ID\":\"" + itemID + "\", \"type\":-2 }");
                finish();
                returnString = "";
            }

            return returnString;
        }

        @Override
        protected void onPostExecute(String s) {
            // No unit was asked for: the screen is already closing.
            if (unit == null)
                return;
            // The start time is taken when the unit arrives, not when onCreate ran, so the loading
            // delay before that is not counted.
            dateStart = new Date();

            if (unit.type == 1) {
                setVideo();
            } else if (unit.type == 2) {
                setVideoQuestion();
            } else if (unit.type == 3) {
                setBrandedQuestion();
            } else if (unit.type == 4) {
                setHtml5Game();
            }
        }
    }

    /**
     * Keeps the loading screen up for three seconds off the main thread, then lets showUnitScreen
     * show the unit if its layout is ready.
     */
    private class StartLoadingScreen extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String returnString = "Completed";
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return returnString;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so setting the flag and calling showUnitScreen cannot
            // interleave with the layout builders.
            loadingTimeFinish = true;
            showUnitScreen();
        }
    }

    private class StartVideo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; progresBar exists here because
            // showUnitScreen calls startVideo only after designVideo has set
            // defaultVideoLayoutCompleted.
            progresBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected String doInBackground(String... params) {
            String returnString = "Completed";

            // Type 1 takes the URL from videoUnit and type 2 from videoQuestionUnit; for other
            // types videoUrl keeps its last value.
            if (unit.type == 1) {
                videoUrl = unit.videoUnit.url;
            } else if(unit.type == 2) {
                videoUrl = unit.videoQuestionUnit.url;
            }
            return returnString;
        }

        @Override
        protected void onPostExecute(String s) {
            // The screen is kept on during playback; the completion, error and back handlers turn
            // this off again.
            videoView.setKeepScreenOn(true);
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.setMediaController(null);
            // Sleeps 100 ms on the main thread between setting the URI and calling start.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                videoView.start();
            } catch (Exception ex) {
            }
        }
    }
}
