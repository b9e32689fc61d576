package com.sydalia.ui.Anima;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.id.parastar.mv007.R;

/**
 * This activity applies different animations to a web view when its buttons
 * are clicked. Keep in mind that animations are inherently time based, i.e.
 * when you define an animation you define the time frame of the animation and
 * the Android OS takes care of the smooth movement automatically.
 */
public class AnimationDemosActivity extends Activity implements
        View.OnClickListener {
    /* This class encapsulates all animation methods */
    private AnimationHelper animations;
    private WebView webView;
    /* Our buttons */
    private Button fadeInButton;
    private Button fadeOutButton;
    private Button slideInButton;
    private Button slideOutButton;
    private Button zoomInButton;
    private Button zoomOutButton;
    private Button rotateInButton;
    private Button rotateOutButton;
    private Button zoomRotateInButton;
    private Button zoomRotateOutButton;
    private Button slideFadeInButton;
    private Button slideFadeOutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animation_demos);
        animations = new AnimationHelper();
        webView = (WebView) findViewById(R.id.webView);
        fadeInButton = listenTo(R.id.fadeInButton);
        fadeOutButton = listenTo(R.id.fadeOutButton);
        slideInButton = listenTo(R.id.slideInButton);
        slideOutButton = listenTo(R.id.slideOutButton);
        zoomInButton = listenTo(R.id.zoomInButton);
        zoomOutButton = listenTo(R.id.zoomOutButton);
        rotateInButton = listenTo(R.id.rotateInButton);
        rotateOutButton = listenTo(R.id.rotateOutButton);
        zoomRotateInButton = listenTo(R.id.zoomRotateInButton);
        zoomRotateOutButton = listenTo(R.id.zoomRotateOutButton);
        slideFadeInButton = listenTo(R.id.slideFadeInButton);
        slideFadeOutButton = listenTo(R.id.slideFadeOutButton);
    }

    /* Finds a button of the layout and sends its clicks to onClick */
    private Button listenTo(int id) {
        Button button = (Button) findViewById(id);
        button.setOnClickListener(this);
        return button;
    }

    /*
     * This method is used to call the animation methods
     */
    @Override
    public void onClick(View clickedButton) {
        WebView view = webView;
        if (clickedButton == fadeInButton) {
            animations.fadeIn(view, 2000, 0);
        } else if (clickedButton == fadeOutButton) {
            animations.fadeOut(view, 2000, 0);
        } else if (clickedButton == slideInButton) {
            animations.slideInFromRight(view, 2000, 0);
        } else if (clickedButton == slideOutButton) {
            animations.slideOutToLeft(view, 2000, 0);
        } else if (clickedButton == zoomInButton) {
            animations.zoomIn(view, 2000, 0);
        } else if (clickedButton == zoomOutButton) {
            animations.zoomOut(view, 2000, 0);
        } else if (clickedButton == rotateInButton) {
            animations.rotateIn(view, 2000, 0);
        } else if (clickedButton == rotateOutButton) {
            animations.rotateOut(view, 2000, 0);
        } else if (clickedButton == zoomRotateInButton) {
            animations.zoomRotateIn(view, 2000, 0);
        } else if (clickedButton == zoomRotateOutButton) {
            animations.zoomRotateOut(view, 2000, 0);
        } else if (clickedButton == slideFadeInButton) {
            animations.slideFadeIn(view, 2000, 0);
        } else if (clickedButton == slideFadeOutButton) {
            animations.slideFadeOut(view, 2000, 0);
        }
    }
}
