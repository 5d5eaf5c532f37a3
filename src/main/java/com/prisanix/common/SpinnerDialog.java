package com.prisanix.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Progress Spinner dialog used to display to the
 * user that information is been sent or retrieved
 * a spinning progress bar should be shown to the
 * user to indicate that work is being performed
 */
public class SpinnerDialog extends DialogFragment
{
	ProgressDialog _dialog;


	private String mMessage;

	/**
	 * The message travels in the arguments bundle and is read back in onCreateDialog, so a
	 * recreated fragment keeps its text.
	 */
	public static SpinnerDialog newInstance(String message)
	{
		SpinnerDialog f = new SpinnerDialog();

		// Supply the message as an argument.
		Bundle args = new Bundle();
		args.putString("message", message);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		mMessage = getArguments().getString("message");

		_dialog = new ProgressDialog(getActivity());
		setStyle(STYLE_NO_TITLE, getTheme());
		_dialog.setMessage(mMessage);
		return _dialog;
	}

	/**
	 * Does nothing if onCreateDialog has not run yet.
	 */
	public void DismissDialog()
	{
		if (_dialog != null)
		{
			_dialog.dismiss();
		}

	}
}
