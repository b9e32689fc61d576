/*
 * Builds a full-screen holder whose inner vertical layout carries the id selfId_dialog_content,
 * then uses a Handler to show a cancelable loader after 600 ms and swap a PictureFragment into
 * that inner layout 100 ms later. Both delayed tasks go through the one handler field, which
 * onDestroyView clears so neither runs once the view is gone.
 */
package com.sydalia.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.id.parastar.mv007.R;
import com.sydalia.ui.PIC.PictureFragment;

public class DialogContainer extends Fragment{

	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int idContentDlg = R.id.selfId_dialog_content;
        
		Log.d("DialogContainer", "onCreateView");
		
		LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout parent=new LinearLayout(getActivity());
        parent.setLayoutParams(ll);

        LinearLayout.LayoutParams llMC = new LinearLayout.LayoutParams(
				                   ViewGroup.LayoutParams.MATCH_PARENT,
				                   ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout DialogContentView = new LinearLayout(getActivity());
        DialogContentView.setOrientation(LinearLayout.VERTICAL);
        DialogContentView.setBackgroundColor(0xfff1f1f1);
        // The id set here is the container that showPictureFragment's replace targets; changing
        // one without the other leaves the fragment with nowhere to go.
        DialogContentView.setId(idContentDlg);
        DialogContentView.setLayoutParams(llMC);
        
        parent.addView(DialogContentView);
        
        scheduleContent();
        return parent;
	}
	

	@Override
	public void onDestroyView() {
		Log.d("DialogContainer", "onDestroyView");
		if (handler != null) {
			// A null token removes every pending callback and message on this handler, so both the
			// loader task and the fragment swap are cancelled.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showPictureFragment() {
		int resId = R.id.selfId_dialog_content;
		
		final FragmentTransaction fragTrans = getFragmentManager()
				.beginTransaction();

		PictureFragment fragPicture = new PictureFragment();
		fragTrans.replace(resId/* ID */, fragPicture, "Picture" /* tag */);
		
		// Lets the commit go through even after the activity has saved its state, at the cost that
		// this transaction can be lost if that saved state is restored.
		fragTrans.commitAllowingStateLoss();
	}

	private void scheduleContent(){
		// Created on the thread running onCreateView, the UI thread, so both runnables also run
		// there and may touch views.
		handler = new Handler();
		Runnable run = new Runnable() {
			public void run() {
				showPictureFragment();
			}
		};

		Runnable runCancelable = new Runnable() {
			public void run() {
				// getActivity() is read only when the task runs, 600 ms later; pending tasks are
				// removed in onDestroyView, so the fragment is still attached here.
				DialogUtil
						.showCancelableLoader(
								getActivity(),
								getActivity().getResources().getString(
										R.string.app_name),
								getActivity().getResources().getString(
												R.string.please_wait));
			}
		};

		handler.postDelayed(runCancelable, 600);
		// Runs 100 ms after the loader task, so the loader is already up when the picture fragment
		// is put in place.
		handler.postDelayed(run, 700);

	}
}
