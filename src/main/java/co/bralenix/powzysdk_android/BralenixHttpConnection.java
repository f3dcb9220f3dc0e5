/*
 * Talks to a remote server over HTTP with JSON bodies for the SDK, keeping an access token in
 * BralenixStorage and placing it in the path of the other requests. Public and protected methods
 * build URLs from BralenixSDK.SERVER_PATH plus getToken(), which asks the server through
 * getTokenFromHttp only when storage holds no token, stores the result and then posts the device
 * locale. Private helpers each run one GET, GET-with-body, POST or PUT on a new DefaultHttpClient
 * and turn failures into "" or 0, setting the shared message field on IOException so getMessage
 * can report it once. After an "Invalid Token" reply, getIsOfferAvailableForItem, getUnitForItem
 * and getUnitForPrice clear the stored token and call themselves once, with requestCounter
 * limiting this to a single retry; getUnitLink only clears the token.
 */
package co.bralenix.powzysdk_android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import co.bralenix.powzysdk_android.openUDID.OpenUDID_manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BralenixHttpConnection {
  /**
   * Used for every BralenixStorage created here and for getDir, so it must outlive this object's
   * requests.
   */
  private Context context;
  
  /**
   * Zero except while a lookup retries after an "Invalid Token" reply. The retry sees 1 and so
   * cannot retry again, and each catch block puts it back to 0 whichever branch it took.
   */
  private int requestCounter;
  
  /**
   * Set to "No internet connection" by the request helpers on IOException and emptied only by
   * getMessage, so it holds the last such failure until it is read.
   */
  private String message = "";
  
  protected BralenixHttpConnection(Context context) {
    this.context = context;
    // Starting at 0 lets the first "Invalid Token" reply trigger one retry.
    this.requestCounter = 0;
  }
  
  /**
   * Reads the whole body line by line in the platform default charset and appends "\n" after every
   * line, so the result ends with a newline even when the body did not. An empty body gives "". An
   * IOException mid-read returns the text read so far, and the stream is closed in every case.
   */
  private static String convertStreamToString(InputStream inputStream) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    StringBuilder string = new StringBuilder();
    String line = "";
    try {
      // readLine drops "\r\n" as well as "\n", so both line endings come back as "\n".
      while ((line = reader.readLine()) != null)
        string.append(line + "\n"); 
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      } 
    } 
    return string.toString();
  }
  
  // Retries up to three more times while the server answers with status 500.
  private String httpDataGET(String url, int level) {
    // Stays empty on every failure path, so callers test for length 0 rather than null.
    String jsonData = "";
    try {
      DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
      HttpGet httpGet = new HttpGet();
      httpGet.setURI(new URI(url));
      HttpResponse response = defaultHttpClient.execute(httpGet);
      // With callers passing level 0, requests at levels 0, 1 and 2 that get 500 recurse. The
      // fourth request, at level 3, returns whatever body it receives, even a 500 page.
      if (response.getStatusLine().getStatusCode() == 500 && level < 3) {
        jsonData = httpDataGET(url, level + 1);
      } else {
        jsonData = convertStreamToString(response.getEntity().getContent());
      } 
      return jsonData;
    } catch (ClientProtocolException e) {
      // A protocol error or bad URI returns "" without setting message, so getMessage cannot tell
      // these apart from success.
      return jsonData;
    } catch (URISyntaxException e) {
      return jsonData;
    } catch (IOException e) {
      // Network failures, such as an unreachable host, return "" and leave a message for
      // getMessage.
      jsonData = "";
      this.message = "No internet connection";
      return jsonData;
    } 
  }
  
  // GET request that carries a request body.
  public class HttpGetWithEntity extends HttpEntityEnclosingRequestBase {
    @Override
    public String getMethod() {
      // Reporting "GET" while extending the entity-enclosing base lets HttpClient send a body with
      // a GET, which HttpGet itself cannot carry.
      return "GET";
    }
  }
  
  @SuppressLint("NewApi")
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  private String httpDataGET(JSONObject jsonData, String url) {
    String jsonResult = "";
    try {
      DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
      HttpGetWithEntity httpGetWithEntity = new HttpGetWithEntity();
      httpGetWithEntity.setURI(new URI(url));
      httpGetWithEntity.setHeader("Content-type", "application/json");
      httpGetWithEntity.setHeader("Accept", "application/json");
      StringEntity stringEntity = new StringEntity(jsonData.toString(), "UTF-8");
      httpGetWithEntity.setEntity(stringEntity);
      HttpResponse response = defaultHttpClient.execute(httpGetWithEntity);
      HttpEntity responseEntity = response.getEntity();
      InputStream inputStream = responseEntity.getContent();
      jsonResult = convertStreamToString(inputStream);
      return jsonResult;
    } catch (ClientProtocolException e) {
      return jsonResult;
    } catch (URISyntaxException e) {
      return jsonResult;
    } catch (IOException e) {
      jsonResult = "";
      this.message = "No internet connection";
      return jsonResult;
    } catch (Exception e) {
      return jsonResult;
    } 
  }
  
  @SuppressLint("NewApi")
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  private String httpDataPOST(JSONObject jsonData, String url) {
    String jsonResult = "";
    try {
      DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
      HttpPost httpPost = new HttpPost(url);
      httpPost.setHeader("Content-type", "application/json");
      httpPost.setHeader("Accept", "application/json");
      StringEntity stringEntity = new StringEntity(jsonData.toString(), "UTF-8");
      httpPost.setEntity(stringEntity);
      HttpResponse response = defaultHttpClient.execute(httpPost);
      HttpEntity responseEntity = response.getEntity();
      InputStream inputStream = responseEntity.getContent();
      jsonResult = convertStreamToString(inputStream);
      return jsonResult;
    } catch (ClientProtocolException e) {
      return jsonResult;
    } catch (IOException e) {
      jsonResult = "";
      this.message = "No internet connection";
      return jsonResult;
    } 
  }
  
  /**
   * Returns the HTTP status instead of the body. 0 means no response arrived or the request
   * failed.
   */
  private int httpDataPUT(JSONObject jsonData, String url) {
    int statusCode = 0;
    try {
      DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
      HttpPut httpPut = new HttpPut(url);
      httpPut.setHeader("Content-type", "application/json");
      httpPut.setHeader("Accept", "application/json");
      StringEntity stringEntity = new StringEntity(jsonData.toString(), "UTF-8");
      httpPut.setEntity(stringEntity);
      HttpResponse response = defaultHttpClient.execute(httpPut);
      statusCode = response.getStatusLine().getStatusCode();
      // Releases the client's connections once the status is read. The response body is never
      // read.
      defaultHttpClient.getConnectionManager().shutdown();
      return statusCode;
    } catch (ClientProtocolException e) {
      return statusCode;
    } catch (IOException e) {
      statusCode = 0;
      this.message = "No internet connection";
      return statusCode;
    } 
  }
  
  /**
   * Always fetches a fresh token, overwriting the stored one even with "" when the fetch fails. It
   * posts the locale only when a token came back. The token is stored before setLocale because
   * setLocale reads it back through getToken, and an empty store there would start another token
   * request.
   */
  protected void checkToken() {
    BralenixStorage bralenixStorage = new BralenixStorage(this.context);
    String serverToken = getTokenFromHttp();
    bralenixStorage.setToken(serverToken);
    if (serverToken != null && serverToken.length() != 0)
      setLocale(); 
  }
  
  /**
   * Reports a served unit by PUT to <token>/servedUnit. It returns true only for status 200, so
   * 201, 204 or no response (0) give false. A JSONException while building the body also leaves
   * the status at 0 and returns false.
   */
  protected boolean completedUnit(int unitID, String ItemID, boolean consumed, String startDate, String endDate) {
    boolean verification = false;
    int statusCode = 0;
    try {
      JSONObject jsonObject = new JSONObject().put("UnitID", unitID).put("ItemID", ItemID).put("Consumed", consumed).put("StartDate", startDate).put("EndDate", endDate);
      // Building the URL calls getToken(), so a missing token triggers the token request and
      // locale post before the PUT.
      statusCode = httpDataPUT(jsonObject, BralenixSDK.SERVER_PATH + "/" + getToken() + "/servedUnit");
    } catch (JSONException e) {}
    if (statusCode == 200)
      verification = true; 
    return verification;
  }
  
  /** True once the file is written; false when it could not be fetched or written. */
  public boolean downloadFile(String titleName, String assetsFolder) {
    try {
      // Drops the last four characters to name the folder, for example "pack.zip" becomes "pack".
      // A title shorter than four characters throws, and the catch-all below skips the download
      // and returns false.
      String folderName = titleName.substring(0, titleName.length() - 4);
      // Android creates the directory if needed and prefixes its name with "app_".
      File fileDirectory = this.context.getDir(assetsFolder, Context.MODE_PRIVATE);
      File zipFileFolder = new File(fileDirectory, folderName);
      File zipFile = new File(zipFileFolder, titleName);
      // Both checks run before mkdir and before any request, so a title containing ".." or a
      // separator never creates a folder or file outside the assets directory. Any failure ends
      // the method with false.
      if (!isInsideDirectory(fileDirectory, zipFileFolder) || !isInsideDirectory(fileDirectory, zipFile))
        return false; 
      // The result of mkdir is ignored. An existing folder lets the download go on. If the folder
      // cannot be made, FileOutputStream throws and the method returns false.
      zipFileFolder.mkdir();
      // getToken() may fetch and store a token before the download request.
      URL fileURL = new URL(BralenixSDK.SERVER_PATH + "/" + getToken() + "/download/" + titleName);
      HttpClient client = new DefaultHttpClient();
      HttpGet request = new HttpGet(fileURL.toString());
      HttpResponse response = client.execute(request);
      HttpEntity responseEntity = response.getEntity();
      // The status code is not checked, so any body the server returns is written as the file. A
      // response with no entity skips writing and returns false.
      if (responseEntity != null) {
        InputStream is = responseEntity.getContent();
        // Opens zipFile for writing from the start, replacing any earlier file with that name.
        OutputStream os = new FileOutputStream(zipFile);
        byte[] buffer = new byte[1024];
        int read;
        // Copies in 1024-byte chunks until end of stream. An IOException mid-copy leaves a partial
        // file behind, and false is returned.
        try {
          while ((read = is.read(buffer)) != -1)
            os.write(buffer, 0, read); 
        } finally {
          os.close();
          is.close();
        }
        return true;
      } 
    } catch (MalformedURLException e) {
    
    } catch (IOException e) {
    
    } catch (Exception e) {
    
    } 
    return false;
  }
  
  /**
   * Compares canonical paths, so ".." and symlinks are resolved before the prefix test. The
   * appended separator stops a sibling such as "app_assets2" from passing as inside "app_assets".
   * The directory itself also fails, since its canonical path lacks the trailing separator.
   */
  private static boolean isInsideDirectory(File directory, File target) throws IOException {
    String directoryPath = directory.getCanonicalPath() + File.separator;
    return target.getCanonicalPath().startsWith(directoryPath);
  }
  
  /**
   * GETs hasUnitForItemID/<ItemID> with the 500 retries and returns the "hasUnit" boolean. An
   * empty reply, as after a network failure, gives false with no retry. A non-JSON reply or a
   * missing key throws JSONException, which leads either to one token-refresh retry or to false.
   */
  protected boolean getIsOfferAvailableForItem(String ItemID) {
    BralenixStorage bralenixStorage = null;
    boolean available = false;
    String jsonResult = "";
    try {
      jsonResult = httpDataGET(BralenixSDK.SERVER_PATH + "/" + getToken() + "/hasUnitForItemID/" + ItemID, 0);
      if (jsonResult != null && jsonResult.length() != 0) {
        JSONObject availability = new JSONObject(jsonResult);
        available = availability.getBoolean("hasUnit");
      } 
    } catch (JSONException e) {
      // Lowercasing both sides makes the "Invalid Token" match case-insensitive anywhere in the
      // reply. Clearing the stored token makes the recursive call's getToken fetch a new one.
      if (jsonResult.toLowerCase().contains("Invalid Token".toLowerCase()) && this.requestCounter == 0) {
        this.requestCounter++;
        bralenixStorage = new BralenixStorage(this.context);
        bralenixStorage.setToken("");
        available = getIsOfferAvailableForItem(ItemID);
      } else {
        available = false;
      } 
      // Reset after both branches so the next independent call may retry again.
      this.requestCounter = 0;
    } 
    return available;
  }
  
  /**
   * Read-and-clear. A second call returns "" until another request hits an IOException.
   */
  protected String getMessage() {
    String tempMessage = this.message;
    this.message = "";
    return tempMessage;
  }
  
  /**
   * Returns the stored token. Only when storage holds null or "" does it ask the server and store
   * the answer, even if that answer is "". A new BralenixStorage is built on each call, so the
   * value is always read from storage rather than cached here.
   */
  public String getToken() {
    String clientToken = "";
    BralenixStorage bralenixStorage = new BralenixStorage(this.context);
    clientToken = bralenixStorage.getToken();
    if (clientToken == null || clientToken.length() == 0) {
      clientToken = getTokenFromHttp();
      bralenixStorage.setToken(clientToken);
      // setLocale runs only after setToken because it calls getToken again. With the token already
      // stored, that inner call returns it instead of recursing.
      if (clientToken != null && clientToken.length() != 0)
        setLocale(); 
    } 
    return clientToken;
  }
  
  /**
   * Sends the developer key, application key and OpenUDID as a JSON body on GET to /token and
   * returns the "Token" string. It returns "" for an empty reply, an unparseable reply or a
   * missing field. The token is not stored here; checkToken and getToken store it.
   */
  protected String getTokenFromHttp() {
    String serverToken = "";
    JSONObject jsonData = new JSONObject();
    BralenixStorage bralenixStorage = null;
    try {
      bralenixStorage = new BralenixStorage(this.context);
      jsonData.put("DeveloperKey", bralenixStorage.getUsername());
      jsonData.put("ApplicationKey", bralenixStorage.getLicense());
      // With org.json, putting a null value removes the key, so a null username, license or device
      // id is left out of the body rather than sent as null.
      jsonData.put("DeviceIdentifier", OpenUDID_manager.getOpenUDID());
    } catch (JSONException e) {} 
    try {
      String jsonResult = httpDataGET(jsonData, BralenixSDK.SERVER_PATH + "/token");
      if (jsonResult != null && jsonResult.length() != 0) {
        JSONObject tokenObject = new JSONObject(jsonResult);
        serverToken = tokenObject.getString("Token");
      } 
    } catch (JSONException e) {}
    return serverToken;
  }
  
  /**
   * GETs unitForItemID/<ItemID> and fills the unit from the first non-null key among VideoUnit,
   * VideoQuestionUnit, QuestionUnit and HTML5Unit, setting type 1, 2, 3 or 4 in that order. For
   * example, {"VideoUnit":null,"QuestionUnit":{...}} gives type 3.
   */
  protected BralenixUnit getUnitForItem(String ItemID) {
    BralenixUnit bralenixUnit = new BralenixUnit();
    // Type 0 survives when the reply is empty or none of the four keys holds a non-null value.
    bralenixUnit.type = 0;
    BralenixStorage bralenixStorage = null;
    String jsonResult = "";
    try {
      jsonResult = httpDataGET(BralenixSDK.SERVER_PATH + "/" + getToken() + "/unitForItemID/" + ItemID, 0);
      if (jsonResult != null && jsonResult.length() != 0) {
        JSONObject jsonData = new JSONObject(jsonResult);
        // isNull is true both for a missing key and for a JSON null, so either case moves on to
        // the next unit kind.
        if (!jsonData.isNull("VideoUnit")) {
          bralenixUnit.type = 1;
          JSONObject videoUnitObject = jsonData.getJSONObject("VideoUnit");
          // The unit classes are inner classes of BralenixUnit, so they are created through this
          // instance.
          BralenixUnit.VideoUnit videoUnit = bralenixUnit.new VideoUnit();
          bralenixUnit.ID = videoUnitObject.getInt("ID");
          bralenixUnit.name = videoUnitObject.getString("Name");
          videoUnit.url = videoUnitObject.getString("URL");
          bralenixUnit.videoUnit = videoUnit;
        } else if (!jsonData.isNull("VideoQuestionUnit")) {
          bralenixUnit.type = 2;
          JSONObject videoQuestionUnitObject = jsonData.getJSONObject("VideoQuestionUnit");
          BralenixUnit.VideoQuestionUnit videoQuestionUnit = bralenixUnit.new VideoQuestionUnit();
          bralenixUnit.ID = videoQuestionUnitObject.getInt("ID");
          bralenixUnit.name = videoQuestionUnitObject.getString("Name");
          videoQuestionUnit.url = videoQuestionUnitObject.getString("URL");
          // The list is created before parsing, so a unit without questions still has an empty,
          // non-null list.
          videoQuestionUnit.questions = new ArrayList<>();
          // An empty array stands in when "Questions" is absent or null, so the loop runs zero
          // times instead of throwing.
          JSONArray questions = new JSONArray();
          if (!videoQuestionUnitObject.isNull("Questions"))
            questions = videoQuestionUnitObject.getJSONArray("Questions"); 
          for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            BralenixUnit.Question questionObject = bralenixUnit.new Question();
            questionObject.text = question.getString("Text");
            // The correct-answer ID is stored as given and is not checked against the IDs of the
            // answers read below.
            questionObject.correctAnswer = question.getInt("CorrectAnswerID");
            questionObject.answers = new ArrayList<>();
            JSONArray answers = new JSONArray();
            // Absent or null "Answers" leaves the question with an empty answers list.
            if (!question.isNull("Answers"))
              answers = question.getJSONArray("Answers"); 
            for (int j = 0; j < answers.length(); j++) {
              JSONObject answer = answers.getJSONObject(j);
              BralenixUnit.Answer answerObject = bralenixUnit.new Answer();
              answerObject.answer = answer.getString("Answer");
              answerObject.ID = answer.getInt("ID");
              questionObject.answers.add(answerObject);
            } 
            videoQuestionUnit.questions.add(questionObject);
          } 
          bralenixUnit.videoQuestionUnit = videoQuestionUnit;
        } else if (!jsonData.isNull("QuestionUnit")) {
          bralenixUnit.type = 3;
          JSONObject questionUnitObject = jsonData.getJSONObject("QuestionUnit");
          BralenixUnit.QuestionUnit questionUnit = bralenixUnit.new QuestionUnit();
          bralenixUnit.ID = questionUnitObject.getInt("ID");
          bralenixUnit.name = questionUnitObject.getString("Name");
          questionUnit.questions = new ArrayList<>();
          JSONArray questions = new JSONArray();
          if (!questionUnitObject.isNull("Questions"))
            questions = questionUnitObject.getJSONArray("Questions"); 
          for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            BralenixUnit.Question questionObject = bralenixUnit.new Question();
            questionObject.text = question.getString("Text");
            questionObject.correctAnswer = question.getInt("CorrectAnswerID");
            questionObject.answers = new ArrayList<>();
            JSONArray answers = new JSONArray();
            if (!question.isNull("Answers"))
              answers = question.getJSONArray("Answers"); 
            for (int j = 0; j < answers.length(); j++) {
              JSONObject answer = answers.getJSONObject(j);
              BralenixUnit.Answer answerObject = bralenixUnit.new Answer();
              answerObject.answer = answer.getString("Answer");
              answerObject.ID = answer.getInt("ID");
              questionObject.answers.add(answerObject);
            } 
            questionUnit.questions.add(questionObject);
          } 
          bralenixUnit.questionUnit = questionUnit;
        } else if (!jsonData.isNull("HTML5Unit")) {
          bralenixUnit.type = 4;
          JSONObject html5UnitObject = jsonData.getJSONObject("HTML5Unit");
          BralenixUnit.HTML5Unit html5Unit = bralenixUnit.new HTML5Unit();
          bralenixUnit.ID = html5UnitObject.getInt("ID");
          bralenixUnit.name = html5UnitObject.getString("Name");
          html5Unit.bundleName = html5UnitObject.getString("BundleName");
          bralenixUnit.html5Unit = html5Unit;
        } 
      } 
    } catch (JSONException e) {
      if (jsonResult.toLowerCase().contains("Invalid Token".toLowerCase()) && this.requestCounter == 0) {
        this.requestCounter++;
        bralenixStorage = new BralenixStorage(this.context);
        bralenixStorage.setToken("");
        bralenixUnit = getUnitForItem(ItemID);
      } else {
        // Any other parse failure, including a required field missing part-way through, discards
        // the partly filled unit and returns type -1. This keeps it distinct from 0, which means
        // no unit.
        bralenixUnit = new BralenixUnit();
        bralenixUnit.type = -1;
      } 
      this.requestCounter = 0;
    } 
    return bralenixUnit;
  }
  
  /**
   * Uses the same key order and type codes as getUnitForItem, keyed by price instead of item. A
   * parse failure here yields type 0, not -1, so callers see it as no unit.
   */
  protected BralenixUnit getUnitForPrice(double itemPrice) {
    BralenixUnit bralenixUnit = new BralenixUnit();
    bralenixUnit.type = 0;
    BralenixStorage bralenixStorage = null;
    String jsonResult = "";
    try {
      // The price is concatenated with Double.toString, so 0.99 becomes "0.99", 5 becomes "5.0"
      // and 1e7 becomes "1.0E7" in the path.
      jsonResult = httpDataGET(BralenixSDK.SERVER_PATH + "/" + getToken() + "/unitForItemPrice/" + itemPrice, 0);
      if (jsonResult != null && jsonResult.length() != 0) {
        JSONObject jsonData = new JSONObject(jsonResult);
        if (!jsonData.isNull("VideoUnit")) {
          bralenixUnit.type = 1;
          JSONObject videoUnitObject = jsonData.getJSONObject("VideoUnit");
          BralenixUnit.VideoUnit videoUnit = bralenixUnit.new VideoUnit();
          bralenixUnit.ID = videoUnitObject.getInt("ID");
          bralenixUnit.name = videoUnitObject.getString("Name");
          videoUnit.url = videoUnitObject.getString("URL");
          bralenixUnit.videoUnit = videoUnit;
        } else if (!jsonData.isNull("VideoQuestionUnit")) {
          bralenixUnit.type = 2;
          JSONObject videoQuestionUnitObject = jsonData.getJSONObject("VideoQuestionUnit");
          BralenixUnit.VideoQuestionUnit videoQuestionUnit = bralenixUnit.new VideoQuestionUnit();
          bralenixUnit.ID = videoQuestionUnitObject.getInt("ID");
          bralenixUnit.name = videoQuestionUnitObject.getString("Name");
          videoQuestionUnit.url = videoQuestionUnitObject.getString("URL");
          videoQuestionUnit.questions = new ArrayList<>();
          JSONArray questions = new JSONArray();
          if (!videoQuestionUnitObject.isNull("Questions"))
            questions = videoQuestionUnitObject.getJSONArray("Questions"); 
          for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            BralenixUnit.Question questionObject = bralenixUnit.new Question();
            questionObject.text = question.getString("Text");
            questionObject.correctAnswer = question.getInt("CorrectAnswerID");
            questionObject.answers = new ArrayList<>();
            JSONArray answers = new JSONArray();
            if (!question.isNull("Answers"))
              answers = question.getJSONArray("Answers"); 
            for (int j = 0; j < answers.length(); j++) {
              JSONObject answer = answers.getJSONObject(j);
              BralenixUnit.Answer answerObject = bralenixUnit.new Answer();
              answerObject.answer = answer.getString("Answer");
              answerObject.ID = answer.getInt("ID");
              questionObject.answers.add(answerObject);
            } 
            videoQuestionUnit.questions.add(questionObject);
          } 
          bralenixUnit.videoQuestionUnit = videoQuestionUnit;
        } else if (!jsonData.isNull("QuestionUnit")) {
          bralenixUnit.type = 3;
          JSONObject questionUnitObject = jsonData.getJSONObject("QuestionUnit");
          BralenixUnit.QuestionUnit questionUnit = bralenixUnit.new QuestionUnit();
          bralenixUnit.ID = questionUnitObject.getInt("ID");
          bralenixUnit.name = questionUnitObject.getString("Name");
          questionUnit.questions = new ArrayList<>();
          JSONArray questions = new JSONArray();
          if (!questionUnitObject.isNull("Questions"))
            questions = questionUnitObject.getJSONArray("Questions"); 
          for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            BralenixUnit.Question questionObject = bralenixUnit.new Question();
            questionObject.text = question.getString("Text");
            questionObject.correctAnswer = question.getInt("CorrectAnswerID");
            questionObject.answers = new ArrayList<>();
            JSONArray answers = new JSONArray();
            if (!question.isNull("Answers"))
              answers = question.getJSONArray("Answers"); 
            for (int j = 0; j < answers.length(); j++) {
              JSONObject answer = answers.getJSONObject(j);
              BralenixUnit.Answer answerObject = bralenixUnit.new Answer();
              answerObject.answer = answer.getString("Answer");
              answerObject.ID = answer.getInt("ID");
              questionObject.answers.add(answerObject);
            } 
            questionUnit.questions.add(questionObject);
          } 
          bralenixUnit.questionUnit = questionUnit;
        } else if (!jsonData.isNull("HTML5Unit")) {
          bralenixUnit.type = 4;
          JSONObject html5UnitObject = jsonData.getJSONObject("HTML5Unit");
          BralenixUnit.HTML5Unit html5Unit = bralenixUnit.new HTML5Unit();
          bralenixUnit.ID = html5UnitObject.getInt("ID");
          bralenixUnit.name = html5UnitObject.getString("Name");
          html5Unit.bundleName = html5UnitObject.getString("BundleName");
          bralenixUnit.html5Unit = html5Unit;
        } 
      } 
    } catch (JSONException e) {
      if (jsonResult.toLowerCase().contains("Invalid Token".toLowerCase()) && this.requestCounter == 0) {
        this.requestCounter++;
        bralenixStorage = new BralenixStorage(this.context);
        bralenixStorage.setToken("");
        bralenixUnit = getUnitForPrice(itemPrice);
      } else {
        bralenixUnit = new BralenixUnit();
        bralenixUnit.type = 0;
      } 
      this.requestCounter = 0;
    } 
    return bralenixUnit;
  }
  
  /**
   * GETs brands/<brandID>/units/<unitID> and returns unit.Link. It returns "" when the reply is
   * empty, when "unit" or "Link" is absent or null, or when parsing fails.
   */
  protected String getUnitLink(int brandID, int unitID) {
    String link = "";
    BralenixStorage bralenixStorage = null;
    String jsonResult = "";
    try {
      jsonResult = httpDataGET(BralenixSDK.SERVER_PATH + "/" + getToken() + "/brands/" + brandID + "/units/" + unitID, 0);
      if (jsonResult != null && jsonResult.length() != 0) {
        JSONObject jsonData = new JSONObject(jsonResult);
        // An empty object stands in when "unit" is missing, so the Link check below simply finds
        // nothing.
        JSONObject unitObject = new JSONObject();
        if (!jsonData.isNull("unit"))
          unitObject = jsonData.getJSONObject("unit"); 
        if (!unitObject.isNull("Link"))
          link = unitObject.getString("Link"); 
      } 
    } catch (JSONException e) {
      if (jsonResult.toLowerCase().contains("Invalid Token".toLowerCase()) && this.requestCounter == 0) {
        this.requestCounter++;
        bralenixStorage = new BralenixStorage(this.context);
        // Clears the stored token without retrying, so the next request through getToken fetches a
        // new one.
        bralenixStorage.setToken("");
        link = "";
      } else {
        link = "";
      } 
      this.requestCounter = 0;
    } 
    return link;
  }
  
  /**
   * Posts the phone's language and country to <token>/locale. The reply and any exception are
   * ignored, so a failed locale post never affects token handling.
   */
  protected void setLocale() {
    JSONObject jsonData = new JSONObject();
    try {
      String language = BralenixPhoneData.language();
      String country = BralenixPhoneData.country(this.context);
      jsonData.put("LanguageCode", language);
      jsonData.put("CountryCode", country);
    } catch (JSONException e) {}
    try {
      // getToken here finds the token its callers have just stored, so no second token request is
      // made.
      httpDataPOST(jsonData, BralenixSDK.SERVER_PATH + "/" + getToken() + "/locale");
    } catch (Exception e) {} 
  }
}
