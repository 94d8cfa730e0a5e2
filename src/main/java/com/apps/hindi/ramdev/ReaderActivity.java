/*
 * Shows one chapter of a book section as swipeable pages, with a background load of the chapter
 * and two page views that take turns inside a view animator. onCreate reads the section, chapter,
 * page and display choices from the launching intent and sets up the paint and rendering engine.
 * It then starts a BMLLoader, whose onPostExecute calls setPageToPaperView to show the page. Taps
 * and swipes go through postMoveNextPage and postMovePrevPage, which load the next or previous
 * chapter when the current one runs out. A long press or the settings item slides in a menu whose
 * spinners change font, size and colour mode. Position and settings are saved to shared
 * preferences, bookmarks are appended to a delimited string there, and each flip is counted by the
 * application, which decides when an interstitial ad is shown.
 */
package com.apps.hindi.ramdev;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.whiture.apps.reader.data.ChapterVO;
import com.whiture.apps.reader.data.CommandVO;
import com.whiture.apps.reader.data.PageVO;
import com.whiture.apps.reader.engines.PageRenderingEngine;
import com.whiture.apps.reader.utils.BookMLReader;
import com.whiture.apps.reader.view.PaperView;

import java.util.List;

/**
 * The activity is its own listener for touches, long presses, menu animations, spinner choices and
 * the bookmark button.
 */
public class ReaderActivity extends Activity
    implements View.OnTouchListener, DialogInterface.OnClickListener, View.OnLongClickListener, Animator.AnimatorListener, AdapterView.OnItemSelectedListener, View.OnClickListener
{
    /**
     * Loads the current chapter on a worker thread and shows a progress dialog meanwhile. It
     * writes the activity's chapterVO field from the worker thread. onPostExecute runs on the main
     * thread and hands over to setPageToPaperView, which reads that field.
     */
    private class BMLLoader extends AsyncTask<String, Void, Boolean>
    {

        public Boolean doInBackground(String... params)
        {
        	BookMLReader bookMLReader = new BookMLReader();
    		// The asset path comes from sectionId, so section 3 reads "bml/part3.bml".
    		bookMLReader.init("bml/part"+sectionId+".bml");
			try {
				// Pages are laid out in 94% of the screen width and 97.5% of its height, so a 1080
				// x 1920 screen gives 1015.2 x 1872 px. The font sizes and spacing must already be
				// set by initializeFontSizes. If loading throws, chapterVO keeps its earlier value
				// (null on the first load), and setPageToPaperView then leaves the page as it was.
				chapterVO = bookMLReader.loadChapter(chapterId, mContext.getAssets(), paint, screenWidth  * 0.94f, screenHeight * 0.975f, titleFontSize, headerFontSize, fontSize, pageHeadingFontSize, lineSpacing, readerApplication.getContentPath()+"/", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
            // onPostExecute does not read this result.
            return null;
        }

        protected void onPostExecute(Boolean result)
        {
            if(dialog.isShowing())
                dialog.dismiss();
            setPageToPaperView();
        }

        protected void onPreExecute()
        {
            dialog.setMessage("Loading!... Please Wait For A Moment!...");
            dialog.show();
        }

        private Context mContext;
        private ProgressDialog dialog;

        public BMLLoader(Context context)
        {
            mContext = context;
            dialog = new ProgressDialog(mContext);
        }
    }

    /**
     * Smallest horizontal move, in pixels, that counts as a swipe rather than a tap. onCreate sets
     * it to a twentieth of the screen width.
     */
    private float scrollThreshold;
    /**
     * X position where the current touch began. It is used both for the swipe distance and to pick
     * which half of the page was tapped.
     */
    private float mDownX;
    private boolean isLongPressed;
    /**
     * Body text size in pixels. The title, header, page heading and line spacing values below are
     * all derived from it.
     */
    private int fontSize;
    private float lineSpacing;
    private float titleFontSize;
    private float headerFontSize;
    private float pageHeadingFontSize;
    private ViewAnimator viewAnimator;
    private boolean isMenuShown;
    private Paint paint;
    private PageRenderingEngine renderingEngine;
    private ChapterVO chapterVO;
    private PaperView paperViewLeft;
    private PaperView paperViewRight;
    private float screenWidth;
    private float screenHeight;
    /**
     * Zero-based index into chapterVO's page list. PaperView is shown this value plus one.
     */
    private int currentPageIndex;
    /**
     * Set when stepping back into the previous chapter, so that after loading the reader lands on
     * that chapter's last page instead of its first.
     */
    private boolean isSetCurrentPageToLastPage;
    /**
     * These three hold spinner positions. They are saved to preferences and into each bookmark.
     */
    private int currentReadingMode;
    private int currentFontface;
    private int currentFontSize;
    private int sectionId;
    private int chapterId;
    private int totalChapters;
    /**
     * True only until the first chapter load finishes. During that load the page index from the
     * intent is kept, and the spinner listeners are attached.
     */
    private boolean isPageInitiatedFromIntent;
    private ReaderApplication readerApplication;
	private InterstitialAd interstitialAd;

    public ReaderActivity()
    {
        scrollThreshold = 0.0F;
        mDownX = 0.0F;
    }

    private int getFontSizeInPixel(int size)
    {
        // The value is scaled by screen density. For example, 18 at density 2.0 gives 36 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    private void initializeFontSizes(int fontSizeInSp)
    {
        // With 16 at density 1.5 this gives fontSize 24 px, lineSpacing 12, title 36, header 30
        // and page heading 18.
        fontSize = getFontSizeInPixel(fontSizeInSp);
        lineSpacing = fontSize * 0.5F;
        titleFontSize = fontSize * 1.5F;
        headerFontSize = fontSize * 1.25F;
        pageHeadingFontSize = fontSize * 0.75F;
    }

    /**
     * The argument is down X minus up X, so a positive value means the finger moved left. Below
     * the threshold the touch counts as a tap. With a 1080 px view and threshold 54, down 800 and
     * up 790 gives 10, a tap on the right half, so the next page. Down 800 and up 300 gives 500,
     * the next page. Down 300 and up 800 gives -500, the previous page. Any exception from a page
     * move is logged and the touch is dropped.
     */
    public void handleTouchEvent(float diffInXSwipe)
    {
        try{
	        if(Math.abs(diffInXSwipe) < scrollThreshold)
	        {
	            if(mDownX <= viewAnimator.getWidth() / 2)
	                performLeftClick();
	            else
	                performRightClick();
	        } 
	        else if(diffInXSwipe > 0.0F)
	            performRightClick();
	        else
	            performLeftClick();
        }
        catch(Exception e){
        	Log.e("WHITURE READER V4", "ERROR", e);
        }
        
    }

    /**
     * Marks the touch as a long press, so its release neither turns a page nor closes the menu.
     * Returns false, so the long click is not reported as consumed.
     */
    public boolean onLongClick(View v)
    {
        isLongPressed = true;
        if(!isMenuShown)
            showMenu(0L);
        return false;
    }

    /**
     * As we have set both on touch listener and on long click , the on touch is getting call before onlongclick
     * we should manage this
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        // Masked so pointer-index bits are dropped.
        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_MOVE:
        default:
            break;

        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            // Cleared as each touch starts, so the flag lasts through the moves and the release
            // that follow a long press.
            isLongPressed = false;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	if(!isLongPressed)
        		handleTouchEvent(mDownX - event.getX());
            break;
        }
        // Any event outside a long press closes an open menu, including the ACTION_DOWN of the
        // next tap.
        if(!isLongPressed && isMenuShown)
        {
            hideMenu(0L);
        }
        // Returning false lets the view's own touch handling run, and that handling is what
        // detects the long press.
        return false;
    }

    /**
     * A font size or face change repaginates by reloading the chapter from page 0. A mode change
     * only recolours the views. The menu is closed after any choice.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        switch(parent.getId())
        {
        default:
            break;

        case R.id.spinner_font_size:
        	// Page breaks depend on the size, so the new sizes are pushed into the engine before
        	// the reload. The loader reads the same fields.
        	currentFontSize = pos;
        	initializeFontSizes(getFontSizeInSp(pos));
            renderingEngine.setFontSizes(titleFontSize, headerFontSize, fontSize, pageHeadingFontSize);
            renderingEngine.setLineSpacing(lineSpacing);
            currentPageIndex = 0;
            initializeChapter();
    		readerApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
    			.setCategory(getResources().getString(R.string.category_page)).setAction(getResources().getString(R.string.action_page)).setLabel(getResources().getString(R.string.label_page_font)).build());
            break;

        case R.id.spinner_font:
        	// The face is set on the Paint shared by the loader and the rendering engine, so the
        	// reload lays out the text with it.
        	currentFontface = pos;
            switch(pos)
            {
            case 0:
                paint.setTypeface(Typeface.SERIF);
                break;

            case 1:
                paint.setTypeface(Typeface.SANS_SERIF);
                break;

            case 2:
                paint.setTypeface(Typeface.DEFAULT);
                break;
            }
            currentPageIndex = 0;
            initializeChapter();
    		readerApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
			.setCategory(getResources().getString(R.string.category_page)).setAction(getResources().getString(R.string.action_page)).setLabel(getResources().getString(R.string.label_page_font)).build());

            break;

        case R.id.spinner_mode:
        	// Positions map to 0 day, 1 night, 2 sepia and 3 wood, the same mapping that onCreate
        	// uses for the intent value.
        	currentReadingMode = pos;
            switch(pos)
            {
            case 1:
                setMode(LAYOUT.NIGHT, true);
        		readerApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
    			.setCategory(getResources().getString(R.string.category_page)).setAction(getResources().getString(R.string.action_page)).setLabel(getResources().getString(R.string.label_page_bg_night)).build());
                break;

            case 0:
                setMode(LAYOUT.DAY, true);
        		readerApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
			.setCategory(getResources().getString(R.string.category_page)).setAction(getResources().getString(R.string.action_page)).setLabel(getResources().getString(R.string.label_page_bg_day)).build());
                break;
            case 2:
                setMode(LAYOUT.SEPIA, true);
        		readerApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
			.setCategory(getResources().getString(R.string.category_page)).setAction(getResources().getString(R.string.action_page)).setLabel(getResources().getString(R.string.label_page_bg_sepia)).build());
                break;
            case 3:
                setMode(LAYOUT.WOOD, true);
        		readerApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
			.setCategory(getResources().getString(R.string.category_page)).setAction(getResources().getString(R.string.action_page)).setLabel(getResources().getString(R.string.label_page_bg_wood)).build());
                break;
            }
            break;
        }
        hideMenu(0L);
    }

    /**
     * Maps spinner positions 0 to 4 to integer string resources, and any other position to the
     * medium size. Each resource must parse as an integer, or a NumberFormatException is thrown.
     */
    public int getFontSizeInSp(int pos) {
    	switch(pos)
        {
        	case 0:
        		return Integer.parseInt(getResources().getString(R.string.font_size_vsmall));
        	case 1:
        		return Integer.parseInt(getResources().getString(R.string.font_size_small));
        	case 2:
        		return Integer.parseInt(getResources().getString(R.string.font_size_medium));
        	case 3:
        		return Integer.parseInt(getResources().getString(R.string.font_size_large));
        	case 4:
        		return Integer.parseInt(getResources().getString(R.string.font_size_xlarge));
        	default:
        		return Integer.parseInt(getResources().getString(R.string.font_size_medium));
            
        }
	}

	public void onNothingSelected(AdapterView<?> parent)
    {
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }

    /**
     * The declared exception is caught by handleTouchEvent.
     */
    public void performRightClick()
        throws Exception
    {
        postMoveNextPage();
    }

    public void performLeftClick()
        throws Exception
    {
        postMovePrevPage();
    }

    /**
     * Order matters here. The paint and font sizes must exist before the rendering engine is
     * built, and the engine must exist before setMode sets its colours. initializeChapter comes
     * last because the loader reads all of these fields.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reader);
        readerApplication = (ReaderApplication)this.getApplication();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Only the first ad that loads is shown at once, and the application's flip count is reset
        // then. Later ads are only preloaded, and displayInterstitial shows them when the
        // application allows. Closing an ad requests the next one.
        interstitialAd.setAdListener(new AdListener() {
        	boolean isFirstTime = true;
        	@Override
            public void onAdLoaded() {
        		if(isFirstTime){
        			interstitialAd.show();
        			isFirstTime = !isFirstTime;
        			readerApplication.resetFlipCount();
        		}
            }
        	@Override
            public void onAdClosed() {
        		// Create ad request.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
		});
        isMenuShown = false;
        isSetCurrentPageToLastPage = false;
        isPageInitiatedFromIntent = true;
        Spinner menuFontSize = (Spinner)findViewById(R.id.spinner_font_size);
        menuFontSize.setSelection(2);
        viewAnimator = (ViewAnimator)findViewById(R.id.bookPageAnimator);
        viewAnimator.setOnLongClickListener(this);
        viewAnimator.setOnTouchListener(this);
        paperViewLeft = (PaperView)findViewById(R.id.leftView);
        paperViewRight = (PaperView)findViewById(R.id.rightView);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // A 1080 px wide screen gives a 54 px threshold.
        scrollThreshold = screenWidth / 20f;
        // Missing extras default to page 0, section 1, chapter 1 and one chapter in total.
        currentPageIndex = getIntent().getIntExtra("currentPageIndex", 0);
        sectionId = getIntent().getIntExtra("currentSection",1);
        chapterId = getIntent().getIntExtra("currentChapter", 1);
        totalChapters = getIntent().getIntExtra("totalChapters", 1);
        paint = new Paint();
        paint.setAntiAlias(true);
        currentFontface = getIntent().getIntExtra("fontFace", 0);
        Spinner menuFont = (Spinner)findViewById(R.id.spinner_font);
        menuFont.setSelection(currentFontface);
        switch(currentFontface)
        {
        case 0:
            paint.setTypeface(Typeface.SANS_SERIF);
            break;

        case 1:
            paint.setTypeface(Typeface.SERIF);
            break;

        case 2:
            paint.setTypeface(Typeface.DEFAULT);
            break;
        }
        paint.setTypeface(readerApplication.hindiFont);
        currentFontSize = getIntent().getIntExtra("fontSize", 2);
        menuFontSize.setSelection(currentFontSize);
        initializeFontSizes(getFontSizeInSp(currentFontSize));
        renderingEngine = new PageRenderingEngine(paint, lineSpacing, titleFontSize, headerFontSize, fontSize, pageHeadingFontSize, 0.94f * screenWidth,  Color.BLACK, Color.GRAY, screenWidth * 0.03f, 0.0f, readerApplication.isImgsExist());
        // A missing extra defaults to position 1, night mode.
        currentReadingMode = getIntent().getIntExtra("readingMode", 1);
        Log.d("INTADS", "currentReadingMode: "+currentReadingMode);
        Spinner menuReadingMode = (Spinner)findViewById(R.id.spinner_mode);
        menuReadingMode.setSelection(currentReadingMode);
        // false skips the redraw because no page has been set yet.
        switch(currentReadingMode)
        {
        case 1:
            setMode(LAYOUT.NIGHT, false);
            break;

        case 0:
            setMode(LAYOUT.DAY, false);
            break;
        case 2:
            setMode(LAYOUT.SEPIA, false);
            break;
        case 3:
            setMode(LAYOUT.WOOD, false);
            break;
        }
        // Both page views share one engine, so a colour or font change reaches both.
        paperViewLeft.setRenderingEngine(renderingEngine);
        paperViewRight.setRenderingEngine(renderingEngine);
        
        //Adding Action to custom button
        Button bookmark = (Button) findViewById(R.id.add_bookmark);
        bookmark.setOnClickListener(this);
        initializeChapter();
        // The position from the intent is saved right away, before the chapter finishes loading.
        savePagePreferences();
    }
    
	/**
	 * Writes six values under the app's preference key. commit writes synchronously. Called from
	 * onCreate, onBackPressed and onPause.
	 */
	private void savePagePreferences(){
    	SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE); 
    	SharedPreferences.Editor prefEditor = pref.edit();
    	prefEditor.putInt(AppConstants.LAST_READ_SECTION,sectionId);
    	prefEditor.putInt(AppConstants.LAST_READ_CHAPTER,chapterId);
    	prefEditor.putInt(AppConstants.LAST_READ_PAGE,currentPageIndex);
    	prefEditor.putInt(AppConstants.LAST_READ_FONT_SIZE,currentFontSize);
    	prefEditor.putInt(AppConstants.LAST_READ_FONT,currentFontface);
    	prefEditor.putInt(AppConstants.LAST_READ_LAYOUT,currentReadingMode);
    	prefEditor.commit();
    }
	/**
	 * Shows a preloaded ad only when one is ready and the application's flip-based check agrees.
	 */
	private void displayInterstitial() {
		if (interstitialAd.isLoaded() && readerApplication.showInterstitialAdNow() ) {
			 interstitialAd.show();
		  }
	}
	
	@Override
	public void onBackPressed() {		
		savePagePreferences();
		super.onBackPressed() ;
	}
	
	@Override
	protected void onPause() {
		savePagePreferences();
		super.onPause();
	}
	
	/**
	 * A new task is needed on each call because an AsyncTask instance can run only once.
	 */
	private void initializeChapter(){
		BMLLoader loader = new BMLLoader(this);
		loader.execute();
	}
	
    /**
     * Within a chapter, the hidden child of the two-child animator gets the previous page and is
     * then shown with the right-push animation. If child 0 is showing, child 1 is filled and
     * shown. At page 0 of a later chapter, the previous chapter is loaded and opens on its last
     * page. At page 0 of chapter 1 only a toast appears, yet the flip is still counted.
     */
    public void postMovePrevPage()
    {
        if(currentPageIndex > 0)
        {
            currentPageIndex--;
            // The index is decremented first so that the hidden view receives the new page.
            setPage((PaperView)viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));
            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        }  
        else
        {
        	if(chapterId == 1)
        	{
        		Toast.makeText(this, "You are at beginning of the section, please go back to main menu", Toast.LENGTH_SHORT).show();
        	}    
            else
            {
            	chapterId--;
            	currentPageIndex = 0;
            	isSetCurrentPageToLastPage = true;
            	initializeChapter();
            }
                
        }
        readerApplication.pageFlipped();
        displayInterstitial();
    }

    /**
     * With 12 pages, index 10 moves to 11 in place. From index 11 the next chapter loads at page 0
     * if chapterId is below totalChapters; otherwise a toast appears. chapterVO must already be
     * loaded. Every call counts a flip and may show an ad.
     */
    public void postMoveNextPage()
    {
        if(chapterVO.getPages().size() - 1 > currentPageIndex)
        {
            currentPageIndex++;
            setPage((PaperView)viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));
            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        }
        else
        {
        	if(chapterId < totalChapters)
            {
            	chapterId++;
            	currentPageIndex = 0;
            	initializeChapter();
            }
            else
                Toast.makeText(this, "You are at end of the section, please go back to main menu", Toast.LENGTH_SHORT).show();
        }
        readerApplication.pageFlipped();
        displayInterstitial();
    }

    /**
     * Slides the menu bar to translationY 0 over 500 ms after the delay. isMenuShown changes at
     * once, not when the animation ends.
     */
    private void showMenu(long startDelay)
    {
        LinearLayout menuBarLayout = (LinearLayout)findViewById(R.id.menuBar);
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuBarLayout, "translationY", 0.0F);
        animator.addListener(this);
        animator.setStartDelay(startDelay);
        animator.setDuration(500L);
        animator.start();
        isMenuShown = true;
    }

    /**
     * Moves the menu bar up by its own height, out of view at the top.
     */
    private void hideMenu(long startDelay)
    {
        LinearLayout menuBarLayout = (LinearLayout)findViewById(R.id.menuBar);
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuBarLayout, "translationY", -menuBarLayout.getHeight());
        animator.addListener(this);
        animator.setStartDelay(startDelay);
        animator.setDuration(500L);
        animator.start();
        isMenuShown = false;
    }

    /**
     * Runs on the main thread after each load. The first load keeps the page index from the
     * intent. Later loads use 0, or the last page when isSetCurrentPageToLastPage is set. The page
     * is drawn into paperViewLeft, and the animator is reset to child 0.
     */
    private void setPageToPaperView()
    {
        if(isPageInitiatedFromIntent)
        {
            Spinner spinnerMode = (Spinner)findViewById(R.id.spinner_mode);
            spinnerMode.setOnItemSelectedListener(this);
            Spinner spinnerFont = (Spinner)findViewById(R.id.spinner_font);
            spinnerFont.setOnItemSelectedListener(this);
            Spinner spinnerFontSize = (Spinner)findViewById(R.id.spinner_font_size);
            spinnerFontSize.setOnItemSelectedListener(this);
        }

        if(chapterVO != null)
        {
            if(!isPageInitiatedFromIntent)
            {
            	if(isSetCurrentPageToLastPage)
            	{
            		currentPageIndex = chapterVO.getPages().size()-1;
            		isSetCurrentPageToLastPage = false;
            	}    
                else
                	currentPageIndex = 0;
            }
            setPage(paperViewLeft);
            // From child 1, (1 + 1) % 2 gives 0.
            if(viewAnimator.getDisplayedChild() != 0)
                viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
            refreshViews();
        }
        if(isPageInitiatedFromIntent)
        {
            // On the first load the menu slides away after 500 ms.
            hideMenu(500L);
            isPageInitiatedFromIntent = false;
        }
    }

    protected void onResume()
    {
        super.onResume();
        // Keeps the display awake while reading. It is cleared in onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void onStop()
    {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void refreshViews()
    {
    	paperViewLeft.invalidate();
    	paperViewRight.invalidate();
    }

    /**
     * PaperView gets a one-based number, so index 0 of 12 pages shows as page 1 of 12. The index
     * must lie inside the page list.
     */
    private void setPage(PaperView pageView)
    {
        pageView.setTotalPages(chapterVO.getPages().size());
        pageView.setCurrentPage(currentPageIndex + 1);
        pageView.setPageVO(chapterVO.getPages().get(currentPageIndex));
    }

    public void onAnimationStart(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public ChapterVO getChapterVO()
    {
        return chapterVO;
    }

    public void setChapterVO(ChapterVO chapterVO)
    {
        this.chapterVO = chapterVO;
    }

    public Paint getPaint()
    {
        return paint;
    }

    public void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    /**
     * Sets the root background, the menu bar tint and the engine's two text colours. Alpha 222
     * makes the menu bar about 87% opaque. Night and wood give a light menu bar, day a dark one,
     * and wood uses a drawable instead of a colour. Views are redrawn only when isRefreshViews is
     * true, because onCreate calls this before any page is set.
     */
    private void setMode(LAYOUT mode, boolean isRefreshViews)
    {
        switch(mode)
        {
        case DAY:
        {
            RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
            rootLayout.setBackgroundColor(Color.WHITE);
            LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menuBar);
            menuLayout.setBackgroundColor(Color.argb(222, 0, 0, 0));
            renderingEngine.setFontColor(Color.BLACK, Color.GRAY);
        }
        	
            break;

        case NIGHT:
        {
            RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
            rootLayout.setBackgroundColor(Color.BLACK);
            LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menuBar);
            menuLayout.setBackgroundColor(Color.argb(222, 230, 230, 230));
            renderingEngine.setFontColor(Color.WHITE, Color.GRAY);
        }  
            break;

        case SEPIA:
        {
            RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
            rootLayout.setBackgroundColor(Color.argb(255, 233, 216,188));
            LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menuBar);
            menuLayout.setBackgroundColor(Color.argb(222, 180,95,4));
            renderingEngine.setFontColor(Color.argb(255, 89, 65, 43), Color.BLACK);
        }
          
            break;

        case WOOD:
        {
            RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
            rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.wood_layout));
            LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menuBar);
            menuLayout.setBackgroundColor(Color.argb(222, 230, 230, 230));
            renderingEngine.setFontColor(Color.WHITE, Color.WHITE);
        }
            break;
        }
        if(isRefreshViews)
            refreshViews();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    /**
     * The settings item opens the menu, and other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        if(item.getItemId() == R.id.action_settings)
            showMenu(0L);
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

	/**
	 * Each bookmark is "~~" followed by seven "~"-separated fields: section, chapter, page index,
	 * mode, font size, font face and a text snippet. Section 2, chapter 5, page 3, mode 1, size 2
	 * and face 0 give "~~2~5~3~1~2~0~" followed by the snippet.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.add_bookmark) 
		{
			SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE); 
	    	SharedPreferences.Editor prefEditor = pref.edit();
	    	
	    	String favoritesStr = pref.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
	    	String[] favorites = favoritesStr.split("~~");
	    	// The string starts with "~~", so the first piece is empty. At ten entries the oldest
	    	// is dropped: the shift moves it into slot 0, which the rebuild skips, and the new
	    	// entry takes the last slot, so the count stays ten.
	    	if(favorites.length > 10)
	    	{
	    		for(int i=0;i<favorites.length-1;i++)
	        	{
	        		favorites[i] = favorites[i+1];
	        	}
	        	favorites[favorites.length-1] = sectionId+"~"+chapterId+"~"+currentPageIndex+"~"+currentReadingMode+"~"+currentFontSize+"~"+currentFontface+"~"+getFirstTwoLinesInPageContent();
	        	favoritesStr = "";
	        	for(int i=1;i<favorites.length;i++)
	        		favoritesStr = favoritesStr+"~~"+favorites[i];
	    	}	
	    	else
	    	{
	    		// Below the limit the new entry is appended. On an empty string the first bookmark
	    		// becomes the whole value.
	    		favoritesStr = favoritesStr+"~~"+sectionId+"~"+chapterId+"~"+currentPageIndex+"~"+currentReadingMode+"~"+currentFontSize+"~"+currentFontface+"~"+ getFirstTwoLinesInPageContent();
	    	}
	    	
	    	prefEditor.putString(AppConstants.APP_PREF_FAVORITE_PAGE,favoritesStr);
	    	prefEditor.commit();
	    	
	    	hideMenu(0);
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Bookmarks");
	    	
	    	TextView message = new TextView(this);
	    	message.setText("The page has been added to your favorites list.");
	    	builder.setView(message);
	    	
	    	// A null listener just closes the dialog when Ok is tapped.
	    	builder.setPositiveButton("Ok", null);
	    	AlertDialog alertDialog = builder.create();
	    	alertDialog.show();
	    	readerApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
			.setCategory(getResources().getString(R.string.category_page)).setAction(getResources().getString(R.string.action_page)).setLabel(getResources().getString(R.string.label_page_bookmark)).build());
		}	
	}

    /**
     * Joins the script text of the current page's paragraph commands in order, skipping other
     * command types. It stops as soon as the length passes 256, so the whole last paragraph is
     * kept and the result can exceed 256. A page with no paragraphs gives an empty string.
     */
    private String getFirstTwoLinesInPageContent()
    {
    	PageVO pageVO = chapterVO.getPages().get(currentPageIndex);
    	List<CommandVO> commands = pageVO.getCommands();
    	CommandVO commandVO;
    	String content = "";
    	for(int i=0;i<commands.size();i++)
    	{
    		commandVO = commands.get(i);
    		if(commandVO.commandType == CommandVO.COMMAND_TYPE.PARAGRAPH)
    		{
    			content += commandVO.script;
    			if(content.length() > 256 )
    			{
    				return content;
    			}
    		}
    	}
        return content;
    }

    /**
     * onCreate and onItemSelected map spinner positions to these constants explicitly, not by
     * ordinal. WOOD is ordinal 2 here but position 3 in the spinner.
     */
    private enum LAYOUT
    {
        DAY, NIGHT, WOOD,SEPIA;
    }

}
