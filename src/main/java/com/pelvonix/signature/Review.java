/*
 * Checks at runtime whether the running app's own signing certificate digest and package name
 * match values the caller passes in, and reports the outcome through toasts, stdout and Logcat.
 * Each public entry point forwards to one shared verifier with a type constant. The verifier
 * creates a fresh digester per call and has it compute an MD5 hex, SHA-1 hex or Base64 key hash of
 * the signatures read through PackageManager. It then compares that with the expected string,
 * printing the computed value on mismatch so the correct one can be copied from the log.
 */
package com.pelvonix.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Review {
    /**
     * The verifier keeps no state of its own; digest state lives only in the digester each review
     * call creates, so nothing carries over between calls.
     */
    private static SignatureVerifier verifier = new SignatureVerifier();

    /**
     * 通过MD5签名校验签名和包名
     */
    public static void MD5Review(Context cxt, String packageName, String sign) {
        // The expected value must be lowercase hex with no separators (32 characters for MD5); an
        // uppercase or colon-separated fingerprint will not match.
        verifier.review(cxt, packageName, sign, SignatureDigester.MD5_TYPE);
    }

    /**
     * 通过SHA1签名校验签名和包名
     */
    public static void SHA1Review(Context cxt, String packageName, String sign) {
        // As with MD5, the expected value is lowercase unseparated hex, 40 characters for the
        // 20-byte SHA-1 digest.
        verifier.review(cxt, packageName, sign, SignatureDigester.SHA1_TYPE);
    }

    /**
     * 通过KeyHash校验签名和包名
     */
    public static void KeyHashReview(Context cxt, String packageName, String sign) {
        // The expected value here is the trimmed Base64 of the SHA-1 digest of the first signature
        // only, not a hex string.
        verifier.review(cxt, packageName, sign, SignatureDigester.KEY_HASH_TYPE);
    }

    private static class SignatureVerifier {
        /**
         * The digest is always computed for the app's own package, not for packageName, which is
         * only compared afterwards; sign must be non-null because equals is called on it, and an
         * unmatched verifyType leaves isSign false with empty tips.
         */
        public void review(Context cxt, String packageName, String sign, int verifyType) {
            String tips = "";
            boolean isSign = false;
            switch (verifyType) {
                case SignatureDigester.MD5_TYPE:
                    SignatureDigester sd = new SignatureDigester();
                    // computeMd5 swallows any failure by storing an empty string, so a failed
                    // lookup shows up here as an ordinary mismatch.
                    sd.computeMd5(cxt, cxt.getApplicationContext().getPackageName());
                    if (sign.equals(sd.getHashValue())) {
                        isSign = true;
                    } else {
                        tips = "MD5签名不正确";
                        System.out.println("MD5 ------------------> " + sd.getHashValue());
                        Log.e("MD5",sd.getHashValue());
                    }
                    break;
                case SignatureDigester.SHA1_TYPE:
                    sd = new SignatureDigester();
                    sd.computeSha1(cxt, cxt.getApplicationContext().getPackageName());
                    if (sign.equals(sd.getHashValue())) {
                        isSign = true;
                    } else {
                        tips = "SHA1签名不正确";
                        System.out.println("SHA1 ------------------> " + sd.getHashValue());
                        Log.e("SHA1",sd.getHashValue());

                    }
                    break;
                case SignatureDigester.KEY_HASH_TYPE:
                    sd = new SignatureDigester();
                    // Unlike the other two paths, computeKeyHash leaves hashValue unset when no
                    // package info or signatures are found.
                    sd.computeKeyHash(cxt, cxt.getApplicationContext().getPackageName());
                    if (sign.equals(sd.getHashValue())) {
                        isSign = true;
                    } else {
                        tips = "KeyHash签名不正确";
                        System.out.println("KeyHash ------------------> " + sd.getHashValue());
                        Log.e("KeyHash",sd.getHashValue());
                    }
                    break;
                default:
                    break;
            }
            // The package check runs regardless of the signature result, so a single call can
            // raise both failure toasts.
            boolean isPackage = packageName.equals(cxt.getApplicationContext().getPackageName());
            if (!isSign) {
                Toast.makeText(cxt, tips + "查看Logcat正确的签名", Toast.LENGTH_LONG).show();
            }
            if (!isPackage) {
                Toast.makeText(cxt, "包名不正确,查看Logcat正确的签名", Toast.LENGTH_LONG).show();
                System.out.println("包名 ------------------> " + cxt.getApplicationContext().getPackageName());
                Log.e("Package",cxt.getApplicationContext().getPackageName());
            }
            // The success toast appears only when both the digest and the package name matched.
            if (isSign && isPackage) {
                Toast.makeText(cxt, "签名正确,检查社交平台key正确否后清除—社交软件（微信等）—app缓存然后在重新签名打包测试！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 签名摘要计算类
     */
    private static class SignatureDigester {
        /**
         * These four fields are written only by computeKeyHash; the MD5 and SHA-1 methods use
         * locals of the same names instead.
         */
        private PackageInfo packageInfo = null;
        private MessageDigest digest;
        private String encodedKeyHash;
        private Signature[] signatures = null;
        /**
         * These constants only select a branch in the verifier's switch and need only be distinct.
         */
        public static final int MD5_TYPE = 0xAB;
        public static final int SHA1_TYPE = 0xAC;
        public static final int KEY_HASH_TYPE = 0xAD;
        /**
         * Holds the result of whichever compute method ran last; read back through getHashValue.
         */
        private String hashValue;
        /**
         * Scratch output of toHexString, copied into hashValue right after each conversion.
         */
        private String hexString;
        private final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        /**
         * 字节数组转换为Hex字符串
         */
        public void toHexString(byte[] b) {
            // Each byte becomes exactly two lowercase characters, e.g. -1 (0xFF) gives "ff" and
            // 0x3F gives "3f"; masking with 0xf0 before the unsigned shift keeps the index in 0 to
            // 15 despite Java's signed bytes.
            final StringBuilder sb = new StringBuilder(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                // 取出这个字节的高4位，得到一个0-15之间的数据，通过HEX_DIGITS转换成16进制字符
                sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
                // 取出这个字节的低4位，然后与0x0f与运算，得到一个0-15之间的数据，通过HEX_DIGITS转换成16进制字符
                sb.append(HEX_DIGITS[b[i] & 0x0f]);
            }
            hexString = sb.toString();
        }

        /**
         * 计算签名的MD5值
         */
        public void computeMd5(Context context, String packageName) {
            try {
                // Every signer's bytes are fed into one digest, so an app with several signers
                // gets one combined hash, not one per certificate.
                Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                if (signatures != null) {
                    for (Signature sig : signatures) {
                        messageDigest.update(sig.toByteArray());
                    }
                }
                // If signatures is null, this is the digest of empty input.
                byte[] digestBytes = messageDigest.digest();
                toHexString(digestBytes);
                hashValue = hexString;
            } catch (Exception e) {
                hashValue = "";
            }
        }

        /**
         * 计算签名的SHA1值
         */
        public void computeSha1(Context context, String packageName) {
            try {
                Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                // "SHA" is the JCA name for SHA-1, giving 20 bytes and hence 40 hex characters.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                if (signatures != null) {
                    for (Signature sig : signatures) {
                        messageDigest.update(sig.toByteArray());
                    }
                }
                byte[] digestBytes = messageDigest.digest();
                toHexString(digestBytes);
                hashValue = hexString;
            } catch (Exception e) {
                hashValue = "";
            }
        }

        /**
         * 计算签名的KeyHash值
         */
        public void computeKeyHash(Context context, String packageName) {
            try {
                // A missing package is only printed; packageInfo stays null on this fresh
                // instance, size stays 0 and nothing is computed.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            int size = 0;
            if (packageInfo != null) {
                signatures = packageInfo.signatures;
                size = signatures.length;
            }

            if (size > 0) {
                try {
                    digest = MessageDigest.getInstance("SHA");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // Only the first signature is hashed here, whereas the MD5 and SHA-1 paths combine
                // all of them.
                digest.update(signatures[0].toByteArray());
                // Base64.DEFAULT ends the output with a line break, which trim removes; a 20-byte
                // digest encodes to 28 characters.
                encodedKeyHash = Base64.encodeToString(digest.digest(), Base64.DEFAULT);
                hashValue = encodedKeyHash.trim();
            }

        }

        /**
         * 获取校验值
         */
        public String getHashValue() {
            // Returns null when computeKeyHash found nothing, since hashValue is never assigned on
            // that path.
            return hashValue;
        }
    }

}
