/*
 * Replaces WXAPIFactory.createWXAPI under Robolectric with a proxy IWXAPI: every sendReq argument
 * is appended to sent, boolean methods answer true and the rest null.
 */
package com.garlanor.proj.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadows WXAPIFactory with an IWXAPI that keeps the requests handed to it. */
@Implements(WXAPIFactory.class)
public class RecordingWXAPIFactory {
    /**
     * Static, so it outlives each test; callers clear it before use.
     */
    static final List<BaseReq> sent = new ArrayList<>();

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // Matched by name alone, so any sendReq call is recorded using its first
                    // argument.
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }
}
