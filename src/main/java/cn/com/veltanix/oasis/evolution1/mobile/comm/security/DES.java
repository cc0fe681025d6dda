/*
 * Encrypts and decrypts strings with DES, deriving the key from the password's bytes through
 * DESKeySpec and SecretKeyFactory. encrypt and decrypt pass UTF-8 text through hex. encryptForUrl
 * and decryptForUrl widen each cipher byte to a char and URL-encode it, using the platform default
 * charset for the text on both sides. Each pair must be used together with the same password.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm.security;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {
    /** 
     * DES unencryption method.
     */
    public static String decrypt(String src, String password) throws Exception {
        byte[] decryResult = decryptDES(HexUtil.hexStringToBytes(src), password);
        String result = new String(decryResult, "utf-8");
        return result;
    }
    
    /** 
     * DES unencryption method in URL. 
     */
    public static String decryptForUrl(String src, String password) throws Exception {
        //解码
        String cs = URLDecoder.decode(src, "utf-8");
        //转换字符集  
        char[] c2 = cs.toCharArray();
        byte[] decoded = new byte[c2.length];
        for (int i = 0; i < c2.length; i++) {
            // Keeping the low 8 bits of each char undoes the byte-to-char widening in
            // encryptForUrl.
            decoded[i] = (byte) c2[i];
        }
        byte[] decryResult = decryptDES(decoded, password);
        // Decodes with the platform default charset, matching the getBytes() call in encryptForUrl
        // rather than the UTF-8 used by decrypt.
        String result = new String(decryResult);
        return result;
    }
    
    /**
     * DES encryption method.
     * 
     * @throws UnsupportedEncodingException 
     */
    public static String encrypt(String datasource, String password) throws UnsupportedEncodingException {
        byte[] result = encryptDES(datasource.getBytes("utf-8"), password);
        return HexUtil.bytesToHexString(result);// convert binary to 16 hex.
    }
    
    /**
     * DES encryption method in URL.
     * 
     * @param datasource
     * @param password
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String encryptForUrl(String datasource, String password) throws UnsupportedEncodingException {
        byte[] result = encryptDES(datasource.getBytes(), password);
        //encode in URL  
        char[] c = new char[result.length];
        for (int i = 0; i < result.length; i++) {
            c[i] = (char) result[i];
        }
        String urls = URLEncoder.encode(new String(c), "utf-8");
        return urls;
    }
    
    /**
     * DES 加密的实现
     * 
     * @param datasource
     * @param password
     * @return
     */
    public static byte[] encryptDES(byte[] datasource, String password) {
        try {
            SecureRandom random = new SecureRandom();
            // DESKeySpec takes the first 8 password bytes as the key and throws
            // InvalidKeyException when there are fewer, so passwords that differ only after byte 8
            // give the same key.
            DESKeySpec desKey = new DESKeySpec(password.getBytes());  
            // 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
            SecretKey securekey = keyFactory.generateSecret(desKey);  
            // Plain "DES" leaves mode and padding to the provider default; decryptDES asks for the
            // same name so the two match.
            Cipher cipher = Cipher.getInstance("DES");// 指定密码的算法名称
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);// 用密钥初始化 Cipher 对象
            return cipher.doFinal(datasource);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * DES 解密的实现
     *             
     * @param src
     * @param password
     * @return
     * @throws Exception
     */
    public static byte[] decryptDES(byte[] src, String password) throws Exception {
        SecureRandom random = new SecureRandom();
        DESKeySpec desKey = new DESKeySpec(password.getBytes());  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
        SecretKey securekey = keyFactory.generateSecret(desKey);  
        //密码算法名称
        Cipher cipher = Cipher.getInstance("DES");  
        //初始化 Cipher 对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);  
        // Exceptions from a short password or a ciphertext the cipher rejects propagate to the
        // caller.
        return cipher.doFinal(src);
    }
    
    /**
     * Demonstrates a hex round trip with encrypt then decrypt, printing each result.
     */
    public static void main(String[] args) {
        // 待加密内容  
        String str = "someone@mail.example"; 
        // 密码，长度至少8位  
        String password = "PASSWORD";  
        try {
            String result = DES.encrypt(str, password); 
            System.out.println("加密：" + result);
            result = DES.decrypt(result, password);  
            System.out.println("解密：" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
