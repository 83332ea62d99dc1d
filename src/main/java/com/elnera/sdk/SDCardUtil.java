/*
 * Keeps one saved login in a fixed file, ElneRaFile.bin, at the external storage root. writeFile
 * stores the name, a ';', then the password run through ZQSDK_3DesKey.DES3_encrypt. readFile
 * splits that text back apart and fills two TextViews with the name and the decrypted password.
 * delFile removes the file. Each method touches the file only when the storage state is mounted,
 * and otherwise just logs or does nothing.
 */
package com.elnera.sdk;

import android.os.Environment;
import android.widget.TextView;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SDCardUtil {
	public static void delFile(){
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				
				File sd = Environment.getExternalStorageDirectory();
				String path = sd.getPath() + "/" +"ElneRaFile.bin";
				ZqDebug.debug("文件路径是 = ", path);
				File file = new File(path);
				
				//如果文件存在，则直接删除
			    boolean result = false ;
			    // delete() is called only when the file exists, so result stays false when the
			    // file is absent or deletion fails.
			    if (file.exists()) {
			        result = file.delete();
			    }
			    ZqDebug.debug("删除 = ", result + "");
			    
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void readFile(TextView userName, TextView passWord){
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				
				File sd = Environment.getExternalStorageDirectory();
				String path = sd.getPath() + "/" +"ElneRaFile.bin";
				
				StringBuilder builder = new StringBuilder("");// 创建字符串一
				try (FileInputStream fis = new FileInputStream(path);
						BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
					String readLine = null;
			 
					 // Lines are joined without separators, so any line breaks in the file vanish
					 // before the split.
					 while ((readLine = br.readLine()) != null) {
						builder.append(readLine);// 从文本读取内容到字符串一
					}
				}
				 ZqDebug.debug("读出来的原始数据 = ", builder.toString());
				 
				 //再把文件读出的账号和读出的密码分别存到两个TextView里
				 String[] split = builder.toString().split(";");
				 ZqDebug.debug("账号 = ", split[0]);
				 
				 userName.setText(split[0]);
				 passWord.setText(ZQSDK_3DesKey.DES3_Decrypt(split[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeFile(String username, String password){
		String namePart = username + ";";
		String passwordPart = ZQSDK_3DesKey.DES3_encrypt(password);

		ZqDebug.debug("加密后的username = ",namePart);   
		
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			
			//获取SD卡的路径
			File  sdCardDir = Environment.getExternalStorageDirectory();
			FileOutputStream fout;
			
			try {
				//路径  加   文件名字
				String path = sdCardDir.getPath()+"/"+"ElneRaFile.bin";
				ZqDebug.debug("SD卡的路径是 = ", path);
				File    file = new File(path);
				// FileOutputStream truncates an existing file, so each call replaces the previous
				// saved login. The two writes produce name;cipher with no trailing newline.
				fout = new FileOutputStream(file);
				
				//向文件通道中写入字节
				fout.write(namePart.getBytes());
				fout.write(passwordPart.getBytes());
				//将通道中的所有数据强制输出到文件中
				fout.flush();
				//关闭文件输出通道
				fout.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ZqDebug.debug("======", "FileNotFoundException");
			} catch (IOException e) {
				e.printStackTrace();
				ZqDebug.debug("======", "IOException");
			}
		}else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			ZqDebug.debug("======", "SD卡为只读");
		}else{
			ZqDebug.debug("======", "是不是没有SD卡？");
		}
	}
}
