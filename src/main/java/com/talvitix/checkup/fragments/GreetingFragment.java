/*
 * Shows one greeting page chosen by the "num" argument. Only the value 0 inflates the greeting
 * layout. Any other value, or a missing argument, inflates the EULA layout and loads the EULA page
 * into its WebView.
 */
package com.talvitix.checkup.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvitix.checkup.R;

public class GreetingFragment extends Fragment {
    static final int FIRST_PAGE = 0;
    static final int SECOND_PAGE = 1;

    /**
     * The page number goes into the fragment's arguments Bundle, which Android keeps when it
     * recreates the fragment.
     */
    public static GreetingFragment newInstance(int num) {
        GreetingFragment f = new GreetingFragment();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =null;
        // Defaults to SECOND_PAGE, so a fragment created without arguments shows the EULA.
        int mNum =SECOND_PAGE;
        if (getArguments() != null) {
            mNum = getArguments().getInt("num");
        }

        // SECOND_PAGE and the final else branch build the same view; for example, num 5 skips both
        // checks and still gets the EULA page.
        if (mNum == SECOND_PAGE){
            rootView = inflater.inflate(R.layout.eula_fragment, container, false);
            WebView eulaWebView =(WebView)rootView.findViewById(R.id.eulaWebView);
            eulaWebView.loadUrl("http://company.example/content/eula.html");
        }
        else if (mNum == FIRST_PAGE){
            rootView = inflater.inflate(
                    R.layout.greeting_fragment, container, false
            );
        }
        else{
            rootView = inflater.inflate(R.layout.eula_fragment, container, false);
            WebView eulaWebView =(WebView)rootView.findViewById(R.id.eulaWebView);
            eulaWebView.loadUrl("http://company.example/content/eula.html");
        }


        return rootView;
    }
}
