/*
 * Encrypts and decrypts strings with AES in the mode and padding named by transformation, using
 * the password's bytes directly as the key. Text becomes UTF-8 bytes, and encryptAES pads them
 * with spaces to a 16-byte multiple and enciphers them. encrypt then hex-encodes the result, while
 * encryptForUrl widens each byte to a char and URL-encodes it. The decrypt methods undo the
 * matching encoding before decryptAES deciphers and strips trailing spaces, so each pair must be
 * used together with the same password and transformation.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm.security;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/** 
 * AES对称加密算法类，实现AES加密和解密 
 */  
public class AES {  
    /**
     * Shared by both directions; the part before the first slash also names the key algorithm, so
     * encryptAES and decryptAES must see the same value.
     */
    public static String transformation = "AES/ECB/NoPadding";//算法名/加密模式/填充方式  
      
    /** 
     * AES加密 
     *  
     * @param datasource 待加密内容 
     * @param password 密码 
     * @return 
     * @throws UnsupportedEncodingException 
     */  
    public static String encrypt(String datasource, String password)  
            throws UnsupportedEncodingException {  
        byte[] result = encryptAES(datasource.getBytes("utf-8"), password);  
        return HexUtil.bytesToHexString(result);//将二进制转换成16进制  
    }  
  
    /** 
     * URL加密 
     *  
     * @param datasource 
     * @param password 
     * @return 
     * @throws UnsupportedEncodingException 
     */  
    public static String encryptForUrl(String datasource, String password)  
            throws UnsupportedEncodingException {  
        byte[] result = encryptAES(datasource.getBytes("utf-8"), password);  
          
        //转换字符集  
        char[] c = new char[result.length];  
        for (int i = 0; i < result.length; i++) {  
            c[i] = (char) result[i];  
        }  
        //编码  
        String urls = URLEncoder.encode(new String(c), "utf-8");  
        return urls;  
    }  
  
    /** 
     * AES解密 
     *  
     * @param src 待解密内容 
     * @param password 密码 
     * @return 
     * @throws Exception 
     */  
    public static String decrypt(String src, String password) throws Exception {  
        // With NoPadding, a decoded length that is not a multiple of 16 makes decryptAES return
        // null, and new String then throws NullPointerException.
        byte[] decryResult = decryptAES(HexUtil.hexStringToBytes(src), password);  
        String result = new String(decryResult, "utf-8");  
        return result;  
    }  
  
    /** 
     * URL解密 
     *  
     * @param src 待解密内容 
     * @param password 密码 
     * @return 
     * @throws Exception 
     */  
    public static String decryptForUrl(String src, String password) throws Exception {  
        //解码  
        String cs = URLDecoder.decode(src, "utf-8");  
        //转换字符集  
        char[] c2 = cs.toCharArray();  
        byte[] decoded = new byte[c2.length];  
        for (int i = 0; i < c2.length; i++) {  
            decoded[i] = (byte) c2[i];  
        }
        byte[] decryResult = decryptAES(decoded, password);  
        String result = new String(decryResult, "utf-8");  
        return result;  
    }  
  
    /** 
     * AES加密 
     *  
     * @param byteContent 待加密内容 
     * @param password 密码 
     * @return 
     */  
    public static byte[] encryptAES(byte[] byteContent, String password) {  
        byte[] bytePadding = byteContent;  
        //判断是否16位的倍数，如果不是，就填充空格符号  
        int remainLenth = byteContent.length % 16;  
        if (remainLenth != 0) {  
            bytePadding = new byte[byteContent.length - remainLenth + 16];  
            int j = 0;  
            for (int i = 0; i < byteContent.length; i++) {  
                bytePadding[i] = byteContent[i];  
                j = i;  
            }  
            // j ends on the last copied index, so the increment makes filling start at
            // byteContent.length.
            for (j++; j < bytePadding.length; j++) {  
                bytePadding[j] = ' ';  
            }  
        }  
        try {  
            // The password bytes in the platform default charset are the raw key, so they must
            // number 16, 24 or 32, or init throws InvalidKeyException and null is returned.
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), transformation.split("/")[0]);  
            Cipher cipher = Cipher.getInstance(transformation);// 创建密码器  
            cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化  
            byte[] result = cipher.doFinal(bytePadding);  
            return result; // 加密  
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
        } catch (NoSuchPaddingException e) {  
            e.printStackTrace();  
        } catch (InvalidKeyException e) {  
            e.printStackTrace();  
        } catch (IllegalBlockSizeException e) {  
            e.printStackTrace();  
        } catch (BadPaddingException e) {  
            e.printStackTrace();  
        }  
        // Reached only after a caught exception, so callers must expect null.
        return null;  
    }  
  
  
    /** 
     * 解密AES加密过的字符串 
     *  
     * @param content AES加密过过的内容 
     * @param password 加密时的密码 
     * @return 明文（末尾的空格视为填充，一并去掉）
     */  
    public static byte[] decryptAES(byte[] content, String password) {  
        try {  
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), transformation.split("/")[0]);  
            Cipher cipher = Cipher.getInstance(transformation);// 创建密码器  
            cipher.init(Cipher.DECRYPT_MODE, key);// 初始化  
            // Input must be a multiple of 16 bytes, as encryptAES produces.
            byte[] result = cipher.doFinal(content);  
            // Scans back over every trailing space byte; for example, 32 decrypted bytes ending in
            // 12 spaces are copied down to 20.
            int end = result.length;// 去掉加密时填充的空格
            while (end > 0 && result[end - 1] == ' ') {
                end--;
            }
            return Arrays.copyOf(result, end); // 解密  
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
        } catch (NoSuchPaddingException e) {  
            e.printStackTrace();  
        } catch (InvalidKeyException e) {  
            e.printStackTrace();  
        } catch (IllegalBlockSizeException e) {  
            e.printStackTrace();  
        } catch (BadPaddingException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  
  
    /**
     * Round-trips a sample string through encrypt and decrypt and prints both results.
     */
    public static void main(String[] args) {  
        try {  
            String s = encrypt("forum.ubuntu.org.cn/viewtopic.php?f=73&t=225137-网页快照-类似结果",  
                    "KEY_PLACEHOLDER1");  
            System.out.println(s);  
            System.out.println(decrypt(s, "KEY_PLACEHOLDER1"));  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  
}
