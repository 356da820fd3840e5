/*
 * Runs a UnityPlayer full-screen and lays a native EditText over it so Unity can take text input
 * through the soft keyboard. ShowEditBox, HideEditBox and SetText only post Messages, and Handlers
 * built in onCreate do the view and keyboard work on the thread that created them. The
 * FrameLayout's onMeasure spots the keyboard by comparing the visible display frame with the decor
 * view height. It reports keyboard and text changes to the Unity object "AndroidListener" through
 * UnitySendMessage. The show handler and onMeasure share the two keyboard flags, and lifecycle,
 * focus and key events are passed on to the player.
 */
package com.hc2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity
{

    private FrameLayout         m_frameLayout;
    private TextWatcher         m_textWatcher; 
    private EditText            m_chatEdit;
    private Handler             m_showKeyboardHandler;
    private Handler             m_hideKeyboardHandler;
    private Handler             m_setTextHandler;
    /**
     * m_keyboardActive is set when the edit box is shown, and m_keyboardShown records that the
     * keyboard was then seen, so onMeasure sends ShowKeyboard once and HideKeyboard once per
     * session.
     */
    private boolean             m_keyboardActive;
    private boolean             m_keyboardShown;	
    /**
     * This buffer is reused by getWindowVisibleDisplayFrame on every measure pass instead of
     * allocating a new Rect each time.
     */
    private Rect                m_rect;
    private UnityPlayer         m_igPlayer;

    public MainActivity() {
	    m_frameLayout = null;
	    m_textWatcher = null;
	    m_chatEdit = null;
	    m_showKeyboardHandler = null;
	    m_hideKeyboardHandler = null;
	    m_setTextHandler = null;
	    m_keyboardActive = false;
	    m_keyboardShown = false;
		m_rect = new Rect();
		m_igPlayer = null;
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    
	    setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);	
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    m_igPlayer = new UnityPlayer(this);	       
		// The player's "gles_mode" setting is read, with 1 used when it is absent.
		int glesMode = m_igPlayer.getSettings().getInt("gles_mode", 1);        
        m_igPlayer.init(glesMode, false);
	    m_chatEdit = new EditText(this);	  
	    // NO_EXTRACT_UI stops the IME from opening its own full-screen editor in landscape, so
	    // this overlay stays the field the user sees.
	    m_chatEdit.setImeOptions(m_chatEdit.getImeOptions() |  EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
	    m_frameLayout = new FrameLayout(getApplicationContext())
	    {
	
			@Override
			protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)        
		  	{   	            
		  	    // A visible frame shorter than the decor view means the soft keyboard is on screen
		  	    MainActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(m_rect);	            	        	            
		  	    // For example, a decor height of 1080 and a visible frame of 0..600 give 480,
		  	    // which counts as the keyboard being on screen. A full 0..1080 frame gives 0.
		  	    int heightDiff = (MainActivity.this.getWindow().getDecorView().getHeight() - (m_rect.bottom - m_rect.top));
		  	    if (m_keyboardActive)
		  	    {
		  	        if (!m_keyboardShown)
		  	        {
		  	            if (heightDiff > 0)
		  	            {
		  	                m_keyboardShown = true;
		  	                UnityPlayer.UnitySendMessage("AndroidListener", "ShowKeyboard", "");
		  	            }
		  	        }
		  	        else
		  	        {
		  	            // After the keyboard has been seen, a return to full height ends the
		  	            // session: the box is removed, watching stops, and the final text goes to
		  	            // Unity with HideKeyboard.
		  	            if (heightDiff <= 0)
		  	            {	   	                
		  	                m_keyboardActive = false;
		  	                m_keyboardShown = false;
		  	                m_frameLayout.removeView(m_chatEdit);
		  	                m_chatEdit.removeTextChangedListener(m_textWatcher);
		  	                UnityPlayer.UnitySendMessage("AndroidListener", "HideKeyboard", GetEditBoxString());	   	                	
		  	            }
		  	        }			
		  	    }
			    // The state checks come first, and normal measuring still follows on every pass.
			    super.onMeasure(widthMeasureSpec, heightMeasureSpec);      
			}
	    };	

	    
	    m_frameLayout.addView(m_igPlayer.getView());
	    m_frameLayout.setBackgroundColor(Color.BLACK);
	    setContentView(m_frameLayout);
	    m_textWatcher = new TextWatcher(){
	        @Override
	        public void afterTextChanged(Editable s){}
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count){
	           // Every change is logged at error level under the tag "Unity" before it is
	           // forwarded.
	           Log.e("Unity", "onTextChanged: " + s.toString());
	           UnityPlayer.UnitySendMessage("AndroidListener","OnTextChanged", s.toString());        
	        }        
	    };
	    m_showKeyboardHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {	            
	            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) msg.obj;
	            // The watcher and the view are removed before they are added again, so repeated
	            // ShowEditBox calls leave one watcher. This also avoids adding a view that already
	            // has a parent, which Android rejects.
	            m_chatEdit.removeTextChangedListener(m_textWatcher);
	            m_chatEdit.addTextChangedListener(m_textWatcher);            
	            m_frameLayout.removeView(m_chatEdit);
	            m_frameLayout.addView(m_chatEdit, params);

	            // Focus is cleared before it is requested, so the box takes focus again even if it
	            // already had it.
	            m_chatEdit.clearFocus();	            	            
	            m_chatEdit.requestFocus();
	            
	            // The flags are reset here so that onMeasure starts watching for the keyboard to
	            // appear.
	            m_keyboardActive = true;
	            m_keyboardShown = false;
	            InputMethodManager INM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            INM.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);	  
	            m_chatEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	            
	        }
	    };
	    m_hideKeyboardHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {
	            InputMethodManager inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            // The keyboard flags are not changed here. If the keyboard had been seen, a later
	            // full-height measure still sends HideKeyboard.
	            inputmanager.hideSoftInputFromWindow(m_chatEdit.getWindowToken(), 0);	            
	            m_chatEdit.removeTextChangedListener(m_textWatcher);
	            m_chatEdit.clearFocus();
	            m_frameLayout.removeView(m_chatEdit);
	        }
	    };
	    m_setTextHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {
	            m_chatEdit.setText((String) msg.obj);
	            // The caret moves to the end of the new text.
	            Selection.setSelection(m_chatEdit.getEditableText(), m_chatEdit.length());
	        }
	    };	    	
    }
    
    public void ShowEditBox(int x,int y,int w,int h)
    {	
        // The FILL_PARENT sizes are overwritten by w and h, and the margins place the box from the
        // top-left. For example, (10,20,300,50) gives a 300x50 box at left 10, top 20.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        layoutParams.width = w;
        layoutParams.height = h;
        Message message = new Message();
        message.obj = layoutParams;
        // The handler only exists after onCreate, so this must not be called earlier.
        m_showKeyboardHandler.sendMessage(message);    	
    }

    public void HideEditBox()
    {
        Message message = new Message();        
        m_hideKeyboardHandler.sendMessage(message);    	
    }    

    public String GetEditBoxString()
    {             	
        // The text is read directly, without a handler, and onMeasure also uses it for
        // HideKeyboard.
        return m_chatEdit.getText().toString();
    }  

    public void SetText(String txt)
    {
        Message message = new Message();
        message.obj = txt;        
        m_setTextHandler.sendMessage(message);
    }    

    @Override
    protected void onPause()
    {
        super.onPause();
        m_igPlayer.pause();
        // The player is paused every time, and it is quit only when the activity is finishing.
        if (isFinishing())
            m_igPlayer.quit();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	m_igPlayer.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	m_igPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	m_igPlayer.windowFocusChanged(hasFocus);
    }  

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Every key goes to the player, and its result decides whether the event counts as
    	// handled.
    	return m_igPlayer.onKeyDown(keyCode, event);
    }  

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	return m_igPlayer.onKeyUp(keyCode, event);
    }      
}
