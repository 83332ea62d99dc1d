/*
 * Holds the settings of one HTTP request made from Unity, sends it asynchronously through the
 * shared OkHttp client and keeps the outcome for later polling. Callers set the URL, method,
 * content type and headers, then call BeginGetResponse or BeginGetResponsePost, and doRequest
 * builds and enqueues the request. When OkHttp calls back on its own thread, the status and body
 * bytes are stored on the instance, and Unity's "ClientNetwork" object then receives
 * "HttpCallback" with the request id, after which GetStatusCode and EndGetData read the stored
 * result.
 */
package com.alrelix.nativesocket;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MHttpClient {
  private String m_Url="";
  /**
   * Sent back to Unity as the callback message, so the caller can tell which request finished.
   */
  private int m_HttpID=0;
  private String m_Method="";
  private int m_Timeout=0;
  private String  m_ContentType="";
  private String m_UserAgent="";
  private long m_ContentLength=0;
  /**
   * Set to "OK" only after a successful response; it stays empty while a request is in flight and
   * after any failure.
   */
  private String m_StatusCode="";
  private byte[] m_Data;
  Map<String, String> m_Header = new HashMap<String, String>();
  public static void SetTest(String in) {
  }
  /**
   * Passes a null body; an exception thrown while building the request is printed here, and in
   * that case no callback reaches Unity.
   */
  public void BeginGetResponse() {
    try {
      System.out.println("MHttpClient:"+m_Url);
      doRequest(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void BeginGetResponsePost(byte[] data) {
    try {
      doRequest(data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Releases every reference held by the instance; RemoveMHttpClient calls this after dropping the
   * id from its map.
   */
  public void Clear() {
    m_Url=null;
    m_Method=null;
    m_ContentType=null;
    m_UserAgent=null;
    m_StatusCode=null;
    m_Data=null;
    m_Header.clear();
    m_Header=null;
  }
  public byte[] EndGetData() {
    return m_Data;
  }
  public String GetStatusCode() {
    return m_StatusCode;
  }
  public void SetContentLength(long len) {
    m_ContentLength=len;
  }
  public void SetContentType(String type) {
    m_ContentType=type;
  }
  public void SetHeaders(String key,String value) {
    m_Header.put(key, value);
  }
  public void SetHttpID(int id) {
    m_HttpID=id;
  }
  public void SetMethod(String method) {
    m_Method=method;
  }
  public void SetTimeout(int time) {
    m_Timeout=time;
  }
  public void SetUrl(String url) {
    m_Url=url;
  }
  /**
   * The agent is stored as an ordinary "User-Agent" entry in m_Header, so it is sent like any
   * other header.
   */
  public void SetUserAgent(String userAgent) {
    SetHeaders("User-Agent",userAgent);
  }
  public void doRequest(byte[] data) throws Exception {
    // Results are reset before sending, so polling during the request sees an empty status and
    // null data until a callback runs.
    m_StatusCode="";
    m_Data=null;
    Request.Builder builder = new Request.Builder();
    builder.url(m_Url);
    Iterator iter = m_Header.keySet().iterator();
    while (iter.hasNext()) {
      String key=(String) iter.next();
      // Removing first guarantees exactly one value per key on the builder.
      builder.removeHeader(key);
      builder.addHeader(key, m_Header.get(key));
    }
    // The match is exact and case-sensitive; only "POST" and "DELETE" change the method, and any
    // other value leaves OkHttp's default GET.
    if (m_Method.equals("POST")) {
      builder.post(RequestBody.create((MediaType.parse(m_ContentType)), data));
    } else if (m_Method.equals("DELETE")) {
      builder.delete();
    }
    Request request = builder.build();
    // All requests share the manager's single client and its 10-second timeouts.
    OkHttpClient client=MHttpClientMgr.GetInstance().GetHttpClient();
    // Result is stored on this instance; Unity is notified with the request id on the UI thread
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        System.out.println("MHttpClient:");
        m_StatusCode="";
        m_Data=null;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            UnityPlayer.UnitySendMessage("ClientNetwork", "HttpCallback", Integer.toString(m_HttpID));
          }
        });
      }
      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // isSuccessful covers codes 200–299; any other status is reported like a network failure,
        // with an empty status and null data.
        if (!response.isSuccessful()) {
          System.out.println("MHttpClient:Unexpected code " + response);
          response.close();
          m_StatusCode="";
          m_Data=null;
          UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UnityPlayer.UnitySendMessage("ClientNetwork", "HttpCallback", Integer.toString(m_HttpID));
            }
          });
        } else {
          m_StatusCode="OK";
          // The whole body is read into memory on the OkHttp thread before Unity is notified.
          m_Data=response.body().bytes();
          UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UnityPlayer.UnitySendMessage("ClientNetwork", "HttpCallback", Integer.toString(m_HttpID));
            }
          });
        }
      }
    });
  }
}
