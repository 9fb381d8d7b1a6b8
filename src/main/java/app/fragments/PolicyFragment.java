/*
 * Shows a titled web page from a given URL inside a WebView with JavaScript enabled, plus a back
 * button. newInstance stores the URL and title, and onCreateView reads them back from the
 * arguments, sets the title, attaches a WebViewClient and loads the URL last. The back button
 * checks the host activity type in a fixed order and calls that host's backPressedDispatcher.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dp.status.video.MainActivity;
import com.dp.status.video.inapppurchase.AppPurchaseActivity;
import com.dp.status.video.inapppurchase.PurchaseInfoActivity;
import com.dp.status.video.login.LoginFragment;
import com.sky.editor.dpvideo.R;

public class PolicyFragment  extends Fragment {


    /**
     * url and title are kept in plain fields and in the arguments, which onCreateView reads back
     * when a rotation or process restore rebuilds the fragment. Until the setters run, both stay
     * at their empty defaults.
     */
    public static PolicyFragment newInstance(String url,String title) {
         PolicyFragment  fragment = new PolicyFragment();
        fragment.setUrl(url);
        fragment.setTitle(title);
        Bundle arguments=new Bundle();
        arguments.putString("url",url);
        arguments.putString("title",title);
        fragment.setArguments(arguments);
        return fragment;
    }
    /**
     * Start out empty, so a fragment built without newInstance and with no arguments loads an
     * empty URL and shows an empty title.
     */
    String url="",title="";
    public void setTitle(String title){
        this.title=title;
    }
    public void setUrl(String url){
        this.url=url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.policylayout, container, false);
        // Values from the arguments replace the fields. A missing key makes Bundle.getString
        // return null, which replaces the empty default.
        if(getArguments()!=null){
            setUrl(getArguments().getString("url"));
            setTitle(getArguments().getString("title"));
        }
        TextView titleText=view.findViewById(R.id.txt_title);
        titleText.setText(title);
        WebView webView=view.findViewById(R.id.webView);
        // JavaScript is turned on for every page this view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app. Both onReceivedError overrides are empty, so load errors cause no extra
        // handling here.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Host types are tried in this order, and a host that matches none of them makes
                // the button do nothing.
                if(getActivity() instanceof AppPurchaseActivity){
                    ((AppPurchaseActivity)(getActivity())).backPressedDispatcher.onBackPressed();
                }
                else if(getActivity() instanceof PurchaseInfoActivity){
                    ((PurchaseInfoActivity)(getActivity())).backPressedDispatcher.onBackPressed();
                }
                else if(getActivity() instanceof LoginFragment){
                    ((LoginFragment)(getActivity())).backPressedDispatcher.onBackPressed();
                }
                else if(getActivity() instanceof MainActivity){
                     ((MainActivity)(getActivity())).backPressedDispatcher.onBackPressed();
                }
            }
        });
        // The URL is loaded only after the client is attached, so this first load already goes
        // through its callbacks.
        webView.loadUrl(url);
        return view;
    }
}
