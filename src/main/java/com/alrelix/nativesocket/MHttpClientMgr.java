/*
 * Maps integer ids to MHttpClient instances and exposes id-keyed wrappers so Unity can drive each
 * HTTP request by number. One instance is reached through GetInstance, and it lazily builds a
 * single OkHttpClient that every request shares. AddMHttpClient(id) must run before any setter or
 * Begin call for that id, and RemoveMHttpClient ends its life.
 */
package com.alrelix.nativesocket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MHttpClientMgr {
  Map<Integer, MHttpClient> m_MHttpClientDic = new HashMap<Integer, MHttpClient>();
  static MHttpClientMgr instance;
  private OkHttpClient client;
  /**
   * Seconds used for connect, read and write timeouts; read only when the shared client is first
   * built.
   */
  private int m_TimeOut=10;
  public static MHttpClientMgr GetInstance() {
    if(instance==null) {
      instance=new MHttpClientMgr();
    }
    return instance;
  }
  /**
   * Reusing an id replaces the earlier instance in the map without clearing it.
   */
  public void AddMHttpClient(int id) {
    MHttpClient client=new MHttpClient();
    client.SetHttpID(id);
    m_MHttpClientDic.put(id,client);
  }
  public void BeginGetResponse(int id) {
    // Every id-keyed wrapper calls straight on the looked-up instance, so an id never added raises
    // NullPointerException.
    MHttpClient client = m_MHttpClientDic.get(id);
    client.BeginGetResponse();
  }
  public void BeginGetResponsePost(final int id,byte[] data) {
    MHttpClient client = m_MHttpClientDic.get(id);
    client.BeginGetResponsePost(data);
  }
  public byte[] EndGetData(int id) {
    MHttpClient client = m_MHttpClientDic.get(id);
    return client.EndGetData();
  }
  /**
   * Built on first use; later calls return the same client.
   */
  public OkHttpClient GetHttpClient() {
    if (client == null) {
      client = new OkHttpClient.Builder()
              .connectTimeout(m_TimeOut, TimeUnit.SECONDS)
              .readTimeout(m_TimeOut, TimeUnit.SECONDS)
              .writeTimeout(m_TimeOut, TimeUnit.SECONDS)
              .build();
    }
    return client;
  }
  public String GetStatusCode(int id) {
    MHttpClient client = m_MHttpClientDic.get(id);
    return client.GetStatusCode();
  }
  /**
   * An unknown id is ignored because Clear runs only on a found instance.
   */
  public void RemoveMHttpClient(int id) {
    MHttpClient client = m_MHttpClientDic.get(id);
    m_MHttpClientDic.remove(id);
    if(client!=null) {
      client.Clear();
    }
  }
  public void SetContentLength(int id,long len) {
    MHttpClient client = m_MHttpClientDic.get(id);
    client.SetContentLength(len);
  }
  public void SetContentType(int id,String type) {
    MHttpClient client = m_MHttpClientDic.get(id);
    client.SetContentType(type);
  }
  public void SetHeaders(int id,String key,String value) {
    MHttpClient client = m_MHttpClientDic.get(id);
    client.SetHeaders(key,value);
  }
  public void SetMethod(int id,String method) {
    MHttpClient client = m_MHttpClientDic.get(id);
    client.SetMethod(method);
  }
  public void SetTimeout(int id,int time) {
    MHttpClient client = m_MHttpClientDic.get(id);
    client.SetTimeout(time);
  }
  public void SetUrl(int id,String url) {
    MHttpClient client = m_MHttpClientDic.get(id);
    client.SetUrl(url);
  }
  public void SetUserAgent(int id,String userAgent) {
    MHttpClient client = m_MHttpClientDic.get(id);
    client.SetUserAgent(userAgent);
  }
}
