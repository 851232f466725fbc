// Part of the console that stands in for the game's scripts (see GameConsole): the console's web views
// (no browser engine is rebuilt). Each load runs the page's load callbacks, as a page that loads would,
// and the web view that loaded last is the one whose page a person's `link` line follows.
package console;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@Implements(WebView.class)
public class ConsoleWebView extends ShadowWebView {
    static WebView last;
    @RealObject private WebView real;

    private void loading() {
        last = real;
        performSuccessfulPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        loading();
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        loading();
        super.loadData(data, mimeType, encoding);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        loading();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
