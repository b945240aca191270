/*
 * Turns a password into Base64 text by DES-encrypting its UTF-8 bytes with a key built from
 * DESKeySpecConst.KEY_SPEC, and turns such text back into the password. Both methods rebuild the
 * key on every call. Text from encryptPassword decodes with decryptPassword only while the key
 * constant and the "DES" transformation string stay the same in both methods.
 */
package com.garratec.oxicare.utils.file.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptUtil {
    /**
     * 加密密码
     */
    public static String encryptPassword(String string) {
        String encryptPwd;
        try {
            //先从DESKeySpec对象中生成一个密钥
            DESKeySpec desKeySpec = new DESKeySpec(DESKeySpecConst.KEY_SPEC.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = factory.generateSecret(desKeySpec);
            // 加密，使用密钥创建一个Cipher对象
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // A null argument throws here and lands in the catch below, so null comes back.
            byte[] doFinal = cipher.doFinal(string.getBytes(StandardCharsets.UTF_8));
            // 加密数据为密码
            encryptPwd = Base64.encodeToString(doFinal, Base64.DEFAULT);
        } catch (Exception e) {
            // On any failure the input is returned unchanged, so the result may be plain text.
            e.printStackTrace();
            // 加密失败有可能是内部算法出错，此时输入输出都是一样的结果
            return string;
        }
        return encryptPwd;
    }

    /**
     * 解密密码
     */
    public static String decryptPassword(String encryptPwd) {
        String decryptPwd;
        try {
            //先从DESKeySpec对象中生成一个密钥
            DESKeySpec desKeySpec = new DESKeySpec(DESKeySpecConst.KEY_SPEC.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = factory.generateSecret(desKeySpec);
            //二进制密码 就是加密数据
            byte[] binaryPwd = Base64.decode(encryptPwd, Base64.DEFAULT);
            //解密
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            //解密后的数据
            byte[] doFinal = cipher.doFinal(binaryPwd);
            decryptPwd = new String(doFinal, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike encryptPassword, a failure here returns null rather than the input, for
            // example for text that is not valid Base64.
            return null;
        }
        return decryptPwd;
    }
}
