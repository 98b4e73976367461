/*
 * Shows the privacy terms in a WebView with a back button that closes the screen, and destroys the
 * WebView in onDestroy. hookWebView uses reflection on the platform's WebViewFactory to create and
 * install a WebView provider when none exists yet. It picks the lookup by API level and logs any
 * failure instead of throwing.
 */
package com.velsavex.offline.phone.main.mine;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ServerActivity extends BaseActivity {

    TextView tv_Title;
    WebView velsavexWeb;

    private String TAG = "ServerActivity";
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        velsavexWeb = findViewById(R.id.velsavex_web);
        tv_Title = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        tv_Title.setText("隐私条款");
        // The page starts loading as soon as the views are bound.
        velsavexWeb.loadUrl("https://server.example/w/law");
    }

    @Override
    public void initListener() {
    }

    public void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            // A provider that already exists means WebView is set up, so nothing is replaced.
            if (sProviderInstance != null) {
                Log.i(TAG, "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod;
            // Above 5.1 the provider class comes from getProviderClass and on 5.1 from
            // getFactoryClass; older releases return here.
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.i(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // The method is static, so the object passed to invoke is ignored.
            Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below Android O the provider is built through its constructor that takes a
            // WebViewDelegate; from O on it comes from the static factory method whose name the
            // platform keeps in CHROMIUM_WEBVIEW_FACTORY_METHOD.
            if (sdkInt < Build.VERSION_CODES.O) {//低于Android O版本
                Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    // Falls back to "create" when the field holds null.
                    chromiumMethodNameStr = "create";//当为null时使用默认值
                }
                Method staticFactory = factoryProviderClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }

            if (sProviderInstance != null) {
                // For a static field, Field.set ignores its first argument, so this stores into
                // WebViewFactory's static field.
                field.set("sProviderInstance", sProviderInstance);
                Log.i(TAG, "Hook success!");
            } else {
                Log.i(TAG, "Hook failed!");
            }

        } catch (Throwable e) {
            // Any reflection failure, such as a member missing on another release, is logged as a
            // warning, and WebView setup is left to the platform.
            Log.w(TAG, e);
        }
    }


    @Override
    public int getContentView() {
        return R.layout.activity_server;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy; initView sets this field, so it must
        // have run first.
        velsavexWeb.destroy();

    }
}
