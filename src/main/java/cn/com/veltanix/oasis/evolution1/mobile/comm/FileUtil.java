/*
 * Moves data from URLs into local files. loadFileFromUrl opens a stream, and the instance method
 * fileWriter copies a stream into a named file after mkdirs ensures its parent directory exists.
 * Errors are printed and turned into a null result instead of being thrown.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件处理工具类
 */
public class FileUtil {

	/**
	 * 
	 * 功能描述：从URL读取输入流
	 * @param url URL地址
	 * @return InputStream
	 */
	public static InputStream loadFileFromUrl(String url) {
		URL mUrl;
		InputStream mInputStream=null;
		try {
		mUrl=new URL(url);
		// The cast assumes the content object is a stream. A malformed URL or an I/O error leaves
		// the result null.
		mInputStream = (InputStream) mUrl.getContent();
	} catch (MalformedURLException e) {
		e.printStackTrace();
	} catch (IOException e1) {
		e1.printStackTrace();
	}
	return mInputStream;
	}
	
	 /**
     * 
     * 功能描述：将InputStream写入文件
     * @param file_name 文件名
     * @param is
     * @return 写入的文件，读写出错时为null
     */
		public File fileWriter(String file_name, InputStream is) {
	        File file = new File(file_name);
	        // The parent is taken from the absolute path, so a bare name such as a.txt still
	        // yields the working directory instead of null.
	        String parentDir = file.getAbsoluteFile().getParent();
	        mkdirs(parentDir);
	        OutputStream os = null;
	        try {
	            os = new FileOutputStream(file);
	            // Copies in 4096-byte chunks until read returns -1. The stream is not closed here,
	            // so the caller still owns it.
	            byte[] byt = new byte[4096];
	            int len;
	            while((len = is.read(byt)) != -1) {
	                os.write(byt, 0, len);
	            }
	            os.flush();
	        } catch(Exception e) {
	            e.printStackTrace();
	            // Any copy failure returns null, even if part of the data was already written to
	            // disk.
	            return null;
	        } finally {
	            try {
	                os.close();
	            } catch(Exception e) {
	                e.printStackTrace();
	            }
	        }
	        return file;
	    }
	    
	    /**
	     * 
	     * 功能描述：自动创建本地目录
	     * 
	     * @param dirPath 目录名
	     */
	    public static void mkdirs(String dirPath) {
	        File file = new File(dirPath);

	        // mkdirs also creates missing ancestors. Its result is ignored, so a failure only
	        // shows later when the file is opened.
	        if(!file.exists()) {
	            file.mkdirs();
	        }
	    }

}
