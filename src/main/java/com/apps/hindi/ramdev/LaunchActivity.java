/*
 * Runs the launch screen, a ViewFlipper with a start page, a section and chapter menu, and a
 * bookmark list. Each route ends in an Intent that starts ReaderActivity with section, chapter,
 * chapter-count, font and reading-mode extras. The menu comes from MenuData, whose 0-based groups
 * and children become 1-based section and chapter numbers. Bookmarks and last-read settings come
 * from the SharedPreferences file named by AppConstants.APP_PREF_KEY, and bookmarks are reloaded
 * on every resume and after each delete. ReaderApplication supplies the shared Hindi typeface, the
 * analytics tracker and the decision on whether to show the rating prompt.
 */
package com.apps.hindi.ramdev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.apps.hindi.ramdev.data.BookmarkFragment;
import com.apps.hindi.ramdev.data.MenuData;
import com.apps.hindi.ramdev.util.ExpandableListAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LaunchActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Tracks which flipper child is visible so onBackPressed can undo the same number of showNext
	 * calls; LAUNCH, MENU_DATA and BOOKMARKS match the children reached by zero, one and two
	 * showNext calls in onClick.
	 */
	private enum PageShown {LAUNCH, MENU_DATA, BOOKMARKS};
	private PageShown pageShown;
	private List<BookmarkFragment> bookmarks;
	/**
	 * Position of the last tapped bookmark row, set before the Open/Delete dialog appears and read
	 * later by its handlers; it stays -1 until a row is tapped.
	 */
	private int selectedBookmarkIndex = -1;
	private ViewFlipper  viewFlipper;
	private ReaderApplication readerApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_launch);
		
		AdView adView = (AdView)findViewById(R.id.ad_banner_launch);
		AdRequest adRequest = new AdRequest.Builder()
			.build();
		adView.loadAd(adRequest);
		
		// Must be assigned before the typeface and rating calls below, which both go through it.
		readerApplication = (ReaderApplication)getApplication();
		
		MenuData menuData = new MenuData();
		viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
		TextView titleTextView = (TextView)findViewById(R.id.title_text_top);
		titleTextView.setText(menuData.getAppTitle());
		titleTextView.setTypeface(readerApplication.hindiFont);
		pageShown = PageShown.LAUNCH; // Current page shown in main layout.
		
		// Contents available.
		ExpandableListView menuDataListView = (ExpandableListView)findViewById(R.id.exp_list_view);
		List<String> menuTitles = menuData.getMenuTitles();
		HashMap<Integer, List<String>> submenuTitles = menuData.getSubmenuTitles();
		ExpandableListAdapter listAdapter = 
			new ExpandableListAdapter(this, menuTitles, submenuTitles, readerApplication.hindiFont);
		menuDataListView.setAdapter(listAdapter);
		menuDataListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Expandable list positions are 0-based, while the reader and the MenuData lookups
				// use 1-based numbers; for example, group 1 with child 0 opens section 2, chapter
				// 1.
				openReaderActivity(groupPosition + 1, childPosition + 1);
				return false;
			}
		});
		
		// canRatingNowShown also updates the stored open counter, so every onCreate, including one
		// for a recreated activity, counts as one open.
		if(readerApplication.canRatingNowShown()) showRateNowPopup();
	}
	
	/**
	 * Rebuilds bookmarks from the stored string, in which each bookmark is seven fields joined by
	 * '~' and bookmarks are joined by '~~'. Fields 0 and 1 are the 1-based section and chapter
	 * numbers used to look up titles in MenuData, and integer fields 2 to 5 and text field 6 go to
	 * BookmarkFragment in the order shown. A missing or empty string yields an empty list.
	 */
	private void loadBookmarksFromPreferences() {
		SharedPreferences sharedPreference = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
		String favoriteStr = sharedPreference.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
		String[] fragments = favoriteStr.split("~~");
		
		bookmarks = new ArrayList<BookmarkFragment>();
		MenuData menuData = new MenuData();
		BookmarkFragment bookmarkFragment = null;
		String[] values = null;
		for (int i=0; i<fragments.length; i++) {
			values = fragments[i].split("~"); 
			// Pieces without exactly seven fields, such as the empty piece before a leading '~~',
			// are skipped, so list positions count only complete bookmarks.
			if(values.length == 7) {
				// A non-numeric field throws NumberFormatException, and a section or chapter
				// number outside MenuData's lists throws IndexOutOfBoundsException in the lookups
				// below.
				int sectionIndex = Integer.parseInt(values[0]);
				
				bookmarkFragment = new BookmarkFragment(
					menuData.getMenuTitles().get(sectionIndex - 1), 
					menuData.getSubmenuTitles().get(sectionIndex - 1).get(Integer.parseInt(values[1]) - 1),
					values[6], Integer.parseInt(values[2]), Integer.parseInt(values[3]),
					Integer.parseInt(values[4]), Integer.parseInt(values[5])
					, Integer.parseInt(values[1]), sectionIndex
				);
				
				bookmarks.add(bookmarkFragment);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		selectedBookmarkIndex = position;
		askUserForBookmark();
	}
	
	private void askUserForBookmark() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Bookmarks!");
		builder.setMessage("Would you like to open the bookmark or delete it?");
		
		builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openBookmark();
			}
		});
		
		builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteBookmark();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Starts the reader at the bookmark's saved page with its saved font and reading mode, and
	 * takes the chapter count from the bookmark's 1-based section number.
	 */
	private void openBookmark() {
		Intent openReader = new Intent(LaunchActivity.this, ReaderActivity.class);
		
		BookmarkFragment bookmark = bookmarks.get(selectedBookmarkIndex);
		int currentSection = bookmark.getSectionId();
		openReader.putExtra("currentSection", currentSection);
		openReader.putExtra("totalChapters", 
			(new MenuData()).getSubmenuTitles().get(currentSection - 1).size()
		);
		openReader.putExtra("currentChapter", bookmark.getChapterId());
		openReader.putExtra("currentPageIndex", bookmark.getPageNo());
		openReader.putExtra("fontSize", bookmark.getFontSize());
		openReader.putExtra("fontFace", bookmark.getFontFace());
		openReader.putExtra("readingMode", bookmark.getReadMode());
			
		startActivity(openReader);
	}
	
	/**
	 * Rewrites the stored string without the selected bookmark. It expects the string to start
	 * with '~~', so pages[0] is empty and list position p sits at pages[p + 1]. That mapping holds
	 * only while every stored piece has seven fields. For example, '~~A~~B~~C' with index 1
	 * selected skips pages[2] and saves '~~A~~C'.
	 */
	private void deleteBookmark() {
		SharedPreferences sharedPreference = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
		String favoriteStr = sharedPreference.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
		String[] pages = favoriteStr.split("~~");
		
		String finalFavoriteStr = "";
		for(int i=1; i<pages.length; i++) {
			if(i != selectedBookmarkIndex + 1) {
				finalFavoriteStr += "~~" + pages[i];
			}
		}
		
		SharedPreferences.Editor prefsEditor = sharedPreference.edit();
		prefsEditor.putString(AppConstants.APP_PREF_FAVORITE_PAGE, finalFavoriteStr);
		
		// commit writes synchronously, so the reload in refreshBookmarksListView reads the
		// shortened string.
		prefsEditor.commit();
		
		refreshBookmarksListView();
	}
	
	/**
	 * Each button feeds ReaderApplication's counters. Rate Now and Not Interested set flags that
	 * stop later prompts until GAME_CURRENT_VERSION_NO is raised. Remind Later writes 0 to the
	 * open counter, so the next four opens return false and the fifth shows the prompt again.
	 */
	private void showRateNowPopup() {
		AlertDialog.Builder alertDialogBuilder;
		alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Please help us to improve!");
		alertDialogBuilder.
			setMessage("Like the App? Please take a moment to rate the app and leave your valuable comments!");              
		alertDialogBuilder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent);
				
				readerApplication.setUserRated();
			}
		});
			
		alertDialogBuilder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				readerApplication.resetTotalTimesPlayed();
			}
		});
			
		alertDialogBuilder.setNegativeButton("Not Interested", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				readerApplication.setUserDenied();
			}
		});
		// Dismissing the dialog changes no counter, so the value that canRatingNowShown stored
		// stays in place.
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
			
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Opens the reader at a chosen chapter with the last saved font size, font and layout, which
	 * default to 2, 0 and 1; unlike the resume and bookmark paths, it puts no page index extra.
	 */
	private void openReaderActivity(int sectionIndex, int chapterIndex) {
		Intent openReader = new Intent(LaunchActivity.this, ReaderActivity.class);
		openReader.putExtra("currentSection", sectionIndex);
		openReader.putExtra("currentChapter", chapterIndex);
		openReader.putExtra("totalChapters", 
				(new MenuData()).getSubmenuTitles().get(sectionIndex - 1).size());
		
		SharedPreferences sharedPreferences =
			getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
		openReader.putExtra("fontSize", sharedPreferences.getInt(AppConstants.LAST_READ_FONT_SIZE, 2));
		openReader.putExtra("fontFace", sharedPreferences.getInt(AppConstants.LAST_READ_FONT, 0));
		openReader.putExtra("readingMode", sharedPreferences.getInt(AppConstants.LAST_READ_LAYOUT, 1));
		startActivity(openReader);
	}

	/**
	 * Each state undoes the showNext calls that reached it: one showPrevious from the menu and two
	 * from the bookmarks. The activity's default Back handling runs only on the start page.
	 */
	@Override
	public void onBackPressed() {
		switch (pageShown) {
		case LAUNCH:
			super.onBackPressed();
			break;
		case MENU_DATA:
			viewFlipper.showPrevious();
			pageShown = PageShown.LAUNCH;
			break;
		case BOOKMARKS:
			viewFlipper.showPrevious();
			viewFlipper.showPrevious();
			pageShown = PageShown.LAUNCH;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dispatches clicks by view id to resume the last reading, open the menu, open the bookmarks
	 * or show the help dialog; the first three also send an analytics event under the launch
	 * category.
	 */
	public void onClick(View view) {

		Tracker t;
		switch (view.getId()) {
		case R.id.title_image:
			Intent openReader = new Intent(LaunchActivity.this, ReaderActivity.class);
			SharedPreferences sharedPreferences =
				getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
			// Resumes from the last saved position, defaulting to section 1, chapter 1 and page 0;
			// the saved section must be at least 1 and within MenuData's sections for the
			// chapter-count lookup to succeed.
			int savedSection = sharedPreferences.getInt(AppConstants.LAST_READ_SECTION, 1);
			int savedChapter = sharedPreferences.getInt(AppConstants.LAST_READ_CHAPTER, 1);
			int totalChapters = (new MenuData()).getSubmenuTitles().get(savedSection - 1).size();
			openReader.putExtra("currentSection", savedSection);
			openReader.putExtra("totalChapters", totalChapters);
			openReader.putExtra("currentChapter", savedChapter);
			openReader.putExtra("currentPageIndex", sharedPreferences.getInt(AppConstants.LAST_READ_PAGE, 0));
			openReader.putExtra("fontSize", sharedPreferences.getInt(AppConstants.LAST_READ_FONT_SIZE, 2));
			openReader.putExtra("fontFace", sharedPreferences.getInt(AppConstants.LAST_READ_FONT, 0));
			openReader.putExtra("readingMode", sharedPreferences.getInt(AppConstants.LAST_READ_LAYOUT, 1));
			startActivity(openReader);
			
			t = readerApplication.getDefaultTracker();	
			t.send(new HitBuilders.EventBuilder()
			.setCategory(getResources().getString(R.string.category_launch))
			.setAction(getResources().getString(R.string.action_launch))
	        .setLabel(getResources().getString(R.string.label_launch_lastread))
	        .build());
			
			break;
		case R.id.read_now_btn:
			// Moves from the start page to the menu child; pageShown must change with it so that
			// Back goes to the right page.
			viewFlipper.showNext();
			pageShown = PageShown.MENU_DATA;
			
			t = readerApplication.getDefaultTracker();	
			t.send(new HitBuilders.EventBuilder()
			.setCategory(getResources().getString(R.string.category_launch))
			.setAction(getResources().getString(R.string.action_launch))
	        .setLabel(getResources().getString(R.string.label_launch_readnow))
	        .build());
			
			break;
		case R.id.bookmarks_btn:
			// Two steps from the start page reach the bookmarks child, and onBackPressed relies on
			// that count.
			viewFlipper.showNext();
			viewFlipper.showNext();
			pageShown = PageShown.BOOKMARKS;			
			
			t = readerApplication.getDefaultTracker();	
			t.send(new HitBuilders.EventBuilder()
			.setCategory(getResources().getString(R.string.category_launch))
			.setAction(getResources().getString(R.string.action_launch))
	        .setLabel(getResources().getString(R.string.label_launch_bookmarks))
	        .build());
			
			break;
		case R.id.help_us_btn:
			// Help Dialog-Alert Builder
			AlertDialog.Builder alertDialogBuilder;
			// Offers rating, a feedback mail or the developer's other apps, and each button sends
			// its own analytics label; unlike the launch rating popup, none of these buttons touch
			// the rating counters.
			alertDialogBuilder = new AlertDialog.Builder(this);
			 
			alertDialogBuilder.setTitle("Please help me to improve!");
			alertDialogBuilder.
				setMessage("Can you please help me by rating the app, or mail me your suggestions"
					+ " or download my other apps & games?");              
			alertDialogBuilder.setPositiveButton("Rate The App", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(intent);
					
					Tracker t = readerApplication.getDefaultTracker();	
					t.send(new HitBuilders.EventBuilder()
					.setCategory(getResources().getString(R.string.category_launch))
					.setAction(getResources().getString(R.string.action_launch))
			        .setLabel(getResources().getString(R.string.label_launch_help_rating))
			        .build());
				}
			});
				 
			alertDialogBuilder.setNeutralButton("Mail Me", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
					Intent intent = new Intent(Intent.ACTION_SENDTO,
				         Uri.fromParts("mailto", "feedback@studio.example", null));
				    intent.putExtra(Intent.EXTRA_SUBJECT,
				    		getResources().getString(R.string.app_name) + " - Suggestions");
				    intent.putExtra(Intent.EXTRA_TEXT, "Dear Developer, ");
				    startActivity(Intent.createChooser(intent, "Send email..."));
				    
				    Tracker t = readerApplication.getDefaultTracker();	
					t.send(new HitBuilders.EventBuilder()
					.setCategory(getResources().getString(R.string.category_launch))
					.setAction(getResources().getString(R.string.action_launch))
			        .setLabel(getResources().getString(R.string.label_launch_help_mail))
			        .build());
				}
			});
				 
			alertDialogBuilder.setNegativeButton("More Apps", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER"));
					startActivity(intent);
					
					Tracker t = readerApplication.getDefaultTracker();	
					t.send(new HitBuilders.EventBuilder()
					.setCategory(getResources().getString(R.string.category_launch))
					.setAction(getResources().getString(R.string.action_launch))
			        .setLabel(getResources().getString(R.string.label_launch_help_moreapps))
			        .build());
				}
			});
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading on every resume, including the first one after onCreate, picks up any change
		// to the stored bookmark string since the list was last built.
		refreshBookmarksListView();
	}

	
	/**
	 * Attaches a new adapter over the freshly loaded list and sets this activity as the row click
	 * listener; the empty view shows while there are no bookmarks.
	 */
	private void refreshBookmarksListView() {
		loadBookmarksFromPreferences();

		ListView bookmarksListView = (ListView)this.findViewById(R.id.bookmarks_view);
		bookmarksListView.setEmptyView(findViewById(R.id.empty_text_view));
		BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(this, bookmarks, readerApplication.hindiFont);
		bookmarksListView.setAdapter(bookmarkAdapter);
		bookmarksListView.setOnItemClickListener(this);
	}
	
	/**
	 * Draws each bookmark as a row colored by its saved reading mode, with the section, chapter
	 * and page text in the given typeface.
	 */
	class BookmarkAdapter extends ArrayAdapter<BookmarkFragment> {

		private Context mContext;
		private List<BookmarkFragment> bookmarks;
		private Typeface fontFace;
		
		public BookmarkAdapter(Context context, List<BookmarkFragment> objects, Typeface fontFace) {
			super(context, R.layout.fragment_bookmark, objects);
			this.mContext = context;
			this.bookmarks = objects;
			this.fontFace = fontFace;
		}
		
		@Override
		public int getCount() {
			return bookmarks.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookmarkFragment bookmark = bookmarks.get(position);
			
			LayoutInflater inflater = (LayoutInflater) mContext
				      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout bookmarkView = (RelativeLayout)inflater.inflate(R.layout.fragment_bookmark, parent, false);
			
			int fontColor = 0;
			// Modes 0 to 3 pick white, black, brown or wood backgrounds with matching text colors.
			// Any other mode keeps the inflated background and leaves fontColor at 0, which
			// Android reads as fully transparent.
			switch (bookmark.getReadMode()) {
			case 0: // White layout
				bookmarkView.setBackgroundColor(Color.WHITE);
				fontColor = Color.BLACK;
				break;
			case 1: // Black layout
				bookmarkView.setBackgroundColor(Color.BLACK);
				fontColor = Color.WHITE;
				break;
			case 2: // Brown layout
				bookmarkView.setBackgroundColor(Color.argb(255, 233, 216, 188));
				fontColor = Color.argb(255, 68, 31, 3);
				break;
			case 3: // Wood texture layout
				bookmarkView.setBackgroundResource(R.drawable.wood_layout);
				fontColor = Color.WHITE;
				break;
			default:
				break;
			}
			TextView sectionTextView = (TextView)bookmarkView.findViewById(R.id.sectionTitle);
			sectionTextView.setTextColor(fontColor);
			sectionTextView.setTypeface(fontFace);
			sectionTextView.setText(bookmark.getSectionTitle());
			TextView chapterTextView = (TextView)bookmarkView.findViewById(R.id.chapterTitle);
			chapterTextView.setTextColor(fontColor);
			chapterTextView.setTypeface(fontFace);
			chapterTextView.setText(bookmark.getChapterTitle());
			TextView pageContentTextView = (TextView)bookmarkView.findViewById(R.id.pageContent);
			pageContentTextView.setTextColor(fontColor);
			pageContentTextView.setTypeface(fontFace);
			pageContentTextView.setText(bookmark.getPageContent());
			TextView pageNoTextView = (TextView)bookmarkView.findViewById(R.id.pageNo);
			pageNoTextView.setTextColor(fontColor);
			// The stored page index is 0-based, so a saved index of 4 shows as page 5; this view
			// alone keeps its default typeface.
			pageNoTextView.setText((bookmark.getPageNo() + 1) + "");
			
			return bookmarkView;
		}
	}
}
