/*
 * Fragment base implementing the shared dialog contract: OK dialogs are built through
 * OkDialog.getDialog, and a loading dialog is kept per view and dropped in onDestroyView so the
 * next view creates a fresh one against the current activity. The yes/no, receive and tracking
 * hooks have empty bodies.
 */
package kr.co.velvinix.truestepsigong.lib.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kr.co.velvinix.truestepsigong.lib.dialog.LoadingDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OkDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OnOkListener;
import kr.co.velvinix.truestepsigong.view.main.main.MainActivity;

public class BaseFragment extends Fragment implements CommonDialogAndProgress {
	protected final static String TAG = "[[TRUETRUE TAG] ]";
	private OkDialog mOkDialog;
	private LoadingDialog mLoadingDialog;

	public BaseFragment() {
	}

	@Override
	public void onDestroyView() {
		// Nulling after dismiss makes showLoadingDialog build a new dialog when the view is
		// recreated.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void showOKDialog(String strMessage) {
		
		mOkDialog = OkDialog.getDialog(getActivity(), strMessage);
		mOkDialog.show(getActivity(), false);
		// Default listener closes the dialog on OK, since no caller listener was given.
		mOkDialog.setOnOkListener(new OnOkListener() {
			
			@Override
			public void notifyOk() {
				mOkDialog.dismiss();
			}
		});
	}

	@Override
	public void showOKDialog(String strMessage, OnOkListener oKListener) {

		mOkDialog = OkDialog.getDialog(getActivity(), strMessage);
		mOkDialog.show(getActivity(), false);
		mOkDialog.setOnOkListener(oKListener);
	}

	@Override
	public void showYesNoDialog(String strTextName) {
	}

	@Override
	public void showDialogReceive(String strTextName, boolean isForced) {
	}
	
	@Override
	public void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public LoadingDialog showLoadingDialog() {
		
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.show(getActivity(), "", false);
		} else {
			// Re-showing a kept dialog can throw; the error is printed and the same instance is
			// still returned.
			try {
				mLoadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mLoadingDialog;
	}
	
	public void track(String strPageName) {
		
	}

	/**
	 * Casts the host activity, so it throws ClassCastException when the host is not MainActivity.
	 */
	public MainActivity getMainActivityInBaseFragment() {
		return (MainActivity) getActivity();
	}
}
