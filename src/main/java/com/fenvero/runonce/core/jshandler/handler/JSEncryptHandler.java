/*
 * Encrypts a string from the page into a digital envelope and returns it to the page as hex.
 * handle runs onEnvelope on an IO thread and then posts the result to the callback on the UI
 * thread. onEnvelope loads the certificate.cer asset through getFromAssets and encrypts the data
 * with SM4 for that certificate. Failures in either helper are logged and yield an empty string or
 * an empty byte array.
 */
package com.fenvero.runonce.core.jshandler.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.talvevo.ida.util.pki.encoders.Hex;
import cn.com.talvevo.mctk.common.init.PNXClientContext;
import cn.com.talvevo.mctk.crypto.PNXCryptoContext;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.callavex.base.utils.ActivityUtils;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JSEncryptHandler implements BridgeHandler {

    public static final String HANDLER_NAME_ENCRYPT = "encrypt";
    private static final String TAG = "JSEncryptHandler";

    @Override
    public void handle(String data, CallBackFunction function) {
        LogUtils.d(TAG, "JSEncryptHandler");

        // With no top activity or empty data the handler returns without calling back, so the page
        // never hears from this call.
        if (ActivityUtils.getTopActivity() == null || TextUtils.isEmpty(data)) return;

        ThreadPoolUtils.executeIoTask(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, data);
                String encryptStr = onEnvelope(data, ActivityUtils.getTopActivity());
                LogUtils.d(TAG, encryptStr);
                // The callback is posted to the UI thread; an empty string here means onEnvelope
                // caught an exception.
                ThreadPoolUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        function.onCallBack(encryptStr);
                    }
                });

            }
        });
    }

    public String onEnvelope(String data, Context context) {
        PNXClientContext clientContext = PNXClientContext.getInstance(context, "0");
        try {
            clientContext.initKeyStore("STORAGEAREA", "0");

            byte[] inData = data.getBytes();
            byte[] cert = getFromAssets(context, "certificate.cer");
            List<byte[]> certs = new ArrayList<byte[]>();
            certs.add(cert);

            String algName = "SM4";
            PNXCryptoContext pcc = PNXCryptoContext.getInstance(clientContext);
            byte[] envelopeData = pcc.createEnevlope().encryptByPubkey(inData, certs, algName);
            // The envelope bytes are hex-encoded so they can travel back as a string; any
            // exception above makes the method return an empty string instead.
            return Hex.encodeToString(envelopeData);
        } catch (Exception e) {
            Log.e(TAG, "cert=1111111111=>" + e.getMessage());
        }
        return "";
    }

    /**
     * Reads a whole asset into memory in 4 KB chunks; if the asset is missing or unreadable it
     * logs the error and returns an empty array, which onEnvelope then passes on as the
     * certificate.
     */
    public byte[] getFromAssets(Context context, String fileName) {
        try (InputStream inputStream = context.getResources().getAssets().open(fileName)) {
            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 4];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputBuffer.write(buffer, 0, length);
            }
            return outputBuffer.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "cert=2222222222222=>" + e.getMessage());
        }
        return new byte[0];
    }
}
