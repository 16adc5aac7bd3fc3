/*
 * A dialog fragment shows a title, a message and up to three buttons, all taken from char
 * sequences stored in its arguments Bundle. Builder collects these texts, turning resource ids
 * into strings through its Context, and passes them to newInstance, which stores them as the
 * fragment's arguments. onCreateView hides any part whose text is empty, or puts a view from
 * onCreateCoustomView in place of the message. A click on any button goes to the host activity,
 * which onAttach casts to Callback, and then the dialog is dismissed.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinovo.smartgate.R;

public class SDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private TextView titleView;
	private TextView messageView;

	private Button positiveButton;
	private Button neutralButton;

	private Button negativeButton;
	
	private Callback callback;
	
	public static SDialogFragment newInstance(CharSequence title,CharSequence message,
			CharSequence positiveString,
			CharSequence negativeString,CharSequence neutralString){
		
		SDialogFragment f = new SDialogFragment();
		// Text is kept in the arguments rather than in fields so the framework can restore it when
		// it recreates the fragment.
		f.setArguments(createBundle(title, message, positiveString, negativeString, neutralString));
		
		return f;
	}
	
	/**
	 * These keys must match the ones onCreateView reads. A null value is allowed and later hides
	 * the matching view.
	 */
	public static Bundle createBundle(CharSequence title,CharSequence message,
			CharSequence positiveString,
			CharSequence negativeString,CharSequence neutralString){
		Bundle args = new Bundle();
		args.putCharSequence("title", title);
		args.putCharSequence("message", message);
		args.putCharSequence("positiveString", positiveString);
		args.putCharSequence("negativeString", negativeString);
		args.putCharSequence("neutralString", neutralString);
		
		return args;
	}
	
	/**
	 * Any field left unset stays null, so its view ends up hidden. For example, calling only
	 * setTitle and setPositiveButton gives a dialog with a title and one button.
	 */
	public static class Builder{
		
		private Context context;
		
		CharSequence title,message;
		
		CharSequence positiveString,neutralString,negativeString;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * The resource id is turned into a string when this is called, so the Builder's context
		 * must already be usable.
		 */
		public Builder setTitle(int titleId) {
			this.title = context.getString(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}
		
		public Builder setMessage(int messageId) {
			this.message = context.getString(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}
		
		public Builder setPositiveButton(int textId){
			
			this.positiveString = context.getString(textId);
			return this;
		}
		
		public Builder setPositiveButton(CharSequence text){
			
			this.positiveString = text;
			return this;
		}
		
		public Builder setNegativeButton(int textId){
			
			this.negativeString = context.getString(textId);
			return this;
		}
		
		public Builder setNegativeButton(CharSequence text){
			
			this.negativeString = text;
			return this;
		}
		
		public Builder setNeutralButton(int textId){
			
			this.neutralString = context.getString(textId);
			return this;
		}
		
		public Builder setNeutralButton(CharSequence text){
			
			this.neutralString = text;
			return this;
		}
		
		/**
		 * Each call builds a new fragment from the texts collected so far.
		 */
		public SDialogFragment create(){
			
			return newInstance(
					this.title, this.message,
					this.positiveString, this.negativeString,
					this.neutralString);
		}
		
		public void show(FragmentManager manager,String tag){
			create().show(manager, tag);
		}
		
		public void show(FragmentTransaction transaction,String tag){
			create().show(transaction, tag);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback, or this cast throws ClassCastException.
		// onClick relies on this field being set here.
		callback = (Callback)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setShowsDialog(true) makes the view from onCreateView appear inside a dialog window
		// styled with DialogStyle.
		setStyle(STYLE_NORMAL, R.style.DialogStyle);
		setShowsDialog(true);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Arguments are read with no null check, so the fragment must be made through newInstance,
		// Builder or setArguments(createBundle(...)).
		Bundle args = getArguments();
		View v = inflater.inflate(R.layout.dialog_view, container, false);
		
		titleView = (TextView) v.findViewById(R.id.title);
		
		CharSequence title = args.getCharSequence("title");
		
		// TextUtils.isEmpty is true for both null and "", so a missing title uses GONE and takes
		// up no space.
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}else{
			titleView.setVisibility(View.GONE);
		}
		
		// When a subclass returns a view, the message text is never set, and the view fills the
		// width of the coustom container.
		View coustomView = onCreateCoustomView();
		
		if(coustomView == null){
			messageView = (TextView) v.findViewById(R.id.message);
			
			CharSequence message = args.getCharSequence("message");
			if(!TextUtils.isEmpty(message)){
				messageView.setText(message);
			}else{
				messageView.setVisibility(View.GONE);
			}
		}else{
			ViewGroup coustomLayout = (ViewGroup) v.findViewById(R.id.coustom);
			// Any children already in the container are removed, so only the supplied view is
			// shown.
			coustomLayout.removeAllViews();
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			coustomLayout.addView(coustomView,lp);
		}
		
		positiveButton = (Button) v.findViewById(R.id.positive);
		
		CharSequence positiveString = args.getCharSequence("positiveString");
		if(!TextUtils.isEmpty(positiveString)){
			positiveButton.setText(positiveString);
		}else{
			positiveButton.setVisibility(View.GONE);
		}
		
		neutralButton = (Button) v.findViewById(R.id.neutral);
		
		CharSequence neutralString = args.getCharSequence("neutralString");
		if(!TextUtils.isEmpty(neutralString)){
			neutralButton.setText(neutralString);
		}else{
			neutralButton.setVisibility(View.GONE);
		}
		
		negativeButton=(Button) v.findViewById(R.id.negative);
		
		CharSequence negativeString = args.getCharSequence("negativeString");
		if(!TextUtils.isEmpty(negativeString)){
			negativeButton.setText(negativeString);
		}else{
			negativeButton.setVisibility(View.GONE);
		}
		
		// Listeners are also set on hidden buttons, but a GONE button cannot be clicked.
		positiveButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		
		return v;
	}

	/**
	 * This hook returns null by default, which keeps the plain message.
	 */
	protected View onCreateCoustomView(){
		return null;
	}
	
	@Override
	public void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);
		

	}
	
	/**
	 * Implementers can tell the buttons apart by v.getId(), which is R.id.positive, R.id.neutral
	 * or R.id.negative.
	 */
	public interface Callback{
		
		void onClickListener(Fragment fragment,View v);
		
	}

	@Override
	public void onClick(View v) {
		
		// The callback runs before the dismiss call, so the fragment is still attached while the
		// host handles the click.
		callback.onClickListener(this, v);
		
		// dismissAllowingStateLoss still works after the activity has saved its state, where plain
		// dismiss would throw.
		dismissAllowingStateLoss();
	}

}
