/*
 * Shows a list of media playlist items and lets the user start playback of any item. The playlist
 * comes from one of two places: a URL typed in the input field, loaded by UpdatePlaylistTask on
 * the thread pool, or a JSON payload returned by the DropboxAccess activity. Both paths replace
 * the shared itemList field on the UI thread and then notify the adapter, which reads itemList on
 * every call. An item's secondary action either runs ResolveUrlsAndPlayTask or offers to play an
 * already-downloaded local file, launching PlaybackActivity in both cases. When playback returns,
 * a URL-based playlist is reloaded after one second.
 */
package com.telredex.examples.xppexo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.examples.xpp.PlaylistItem;
import com.telredex.examples.xpp.PlaylistParser;
import com.telredex.examples.xpp.PlaylistProcessingError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistViewerFragment extends ListFragment {

	private View rootView;
	/**
	 * Non-null while the shown list came from DropboxAccess; this suppresses the reload after
	 * playback, and the load and reset buttons clear it.
	 */
	private String dropboxPlaylist = null;
	private String logTag = "PlaylistViewerFragment";
	/**
	 * Read by UpdatePlaylistTask on a background thread, so it must be set before the task is
	 * started.
	 */
	private String sourceUrl = "";
	private TextView sourceUrlInput = null;
	/**
	 * Request codes used by onActivityResult to tell a returning playback apart from a returning
	 * DropboxAccess.
	 */
	public static final int PLAYBACK_REQUEST = 1010;	
	public static final int DROPBOX_REQUEST = 2020;

	/**
	 * Replaced as a whole rather than mutated, so the adapter always sees either the old list or
	 * the new one.
	 */
	private List<PlaylistItem> itemList = new ArrayList<PlaylistItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_playlist_viewer,
				container, false);
		
		/*
		 * initialize and set the ui elements
		 */

		sourceUrlInput = (TextView) rootView.findViewById(R.id.sourceurlinput);
		// The initial layout text is used as is, without the "http" check that the load button
		// applies.
		sourceUrl = sourceUrlInput.getText().toString();
		
		Log.d(logTag, "acquired sourceUrl: "+sourceUrl);

		// The adapter is set before the first load starts, so the list shows empty until that task
		// finishes.
		setListAdapter(mListAdapter);

		rootView.findViewById(R.id.load_json_url_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dropboxPlaylist = null;
						sourceUrl = sourceUrlInput.getText().toString();
						if (!sourceUrl.toLowerCase().startsWith("http")) {
							sourceUrl = getActivity().getString(
									R.string.default_source_url);

						}
						UpdatePlaylistTask updatePlaylist = new UpdatePlaylistTask();
						// Every click starts an independent task; when tasks overlap, whichever
						// finishes last sets itemList.
						updatePlaylist.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

					}
				});

		rootView.findViewById(R.id.load_from_dropbox_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent viewIntent = new Intent();
						viewIntent.setAction(Intent.ACTION_VIEW);
						viewIntent.setData(Uri.parse("http://www.google.com"));
			
						// Confirms that some activity can view a web URL before DropboxAccess is
						// started; its result arrives in onActivityResult with DROPBOX_REQUEST.
						if (viewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
							//open the dropbox activity
							Intent dropBoxActivityIntent = new Intent(getActivity(),DropboxAccess.class);
							startActivityForResult(dropBoxActivityIntent, DROPBOX_REQUEST);
						}
						else {
							Toast.makeText(getActivity(), "Unable to resolve an HTTP URL", Toast.LENGTH_LONG).show();
						}

						
					}
				});
		
		rootView.findViewById(R.id.reset_app_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dropboxPlaylist = null;
						sourceUrl = getString(R.string.default_source_url);
						sourceUrlInput.setText(sourceUrl);
						// Removes the top-level files in the app files directory, which is where
						// downloaded media is looked up by name.
						File[] contentFiles = getActivity().getFilesDir().listFiles();
						for (File file : contentFiles) {
							file.delete();
						}
						
						// Within the WASABI_HOME directory, only entries whose path contains
						// "LicenseStore" are deleted.
						File[] drmFiles = getActivity().getDir(PlaybackActivity.WASABI_HOME, Context.MODE_PRIVATE).listFiles();
						for ( File file : drmFiles ) {
							if (file.getAbsolutePath().contains("LicenseStore")) {
								file.delete();
							}
						}
						
						// Reloads from the default URL that was just written into sourceUrl.
						UpdatePlaylistTask updatePlaylist = new UpdatePlaylistTask();
						updatePlaylist.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					}
				});

		// start a task to get the playlist
		UpdatePlaylistTask initPlaylist = new UpdatePlaylistTask();
		// A fresh load starts each time the view is created.
		initPlaylist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				(Void[]) null);

		return rootView;
	}

	// backs the list of playlist items
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		// Fills the title and a status line for one row; the status depends on the item's
		// container string, matched against ContentTypes constant names.
		public void updateView(View convertView, PlaylistItem playlistItem) {
		
			TextView tv1 = ((TextView) convertView.findViewById(R.id.text1));
			tv1.setText(playlistItem.getTitle());
			
			TextView tv2 = ((TextView) convertView.findViewById(R.id.text2));
			
			try {
				
				// valueOf is case-sensitive, so an unknown name throws IllegalArgumentException
				// and a null name throws NullPointerException; both are caught below and produce
				// the fallback text.
				ContentTypes ct = ContentTypes.valueOf(playlistItem.getContainer());
				switch (ct) {
				case HLS:
				case DASH:
					tv2.setText(getString(R.string.stream_message));
					break;
				case M4F:
				case PDCF:
					// Downloaded progressive content is looked up by the last path segment of its
					// decoded URL.
					String fileName = utils.deriveLocalMediaFileNameFromUrl(playlistItem.getUrl());
					File file = new File(getActivity().getFilesDir(), fileName);
					if (file.exists()) {
						int percentDownloaded = 0;
						if (playlistItem.getContentSize() != 0) {
							// Because file.length() is a long, the product is computed as a long
							// before the division. For example, 2,500,000 bytes of 10,000,000
							// gives 25%. A content size of 0 skips the division and shows 0%.
							percentDownloaded = (int) (file.length() * 100 / playlistItem.getContentSize());
						}
						tv2.setText(getString(R.string.media_downladed_message) + " (" + percentDownloaded + "%)");
					} else {
						tv2.setText(getString(R.string.progressive_message));
					}
					break;
				case DCF:
					tv2.setText(getString(R.string.download_message));
					break;
				case BBTS:
					tv2.setText(getString(R.string.notsupprted_message));
					break;
				// Any other ContentTypes value leaves text2 untouched.
				default:
					break;
				}
				
			} catch (Exception e) {
				tv2.setText("could not identify media type...");
			}

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			
			// reuse passed in view if not null otherwise inflate new one
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.playlist_item_view, container, false);
			}

			// Listeners are set again on every call, because a recycled view still holds listeners
			// bound to the item it showed before.
			final PlaylistItem playlistItem = itemList.get(position);
			
			updateView(convertView, playlistItem);

			View primaryTargetButton = convertView
					.findViewById(R.id.primary_target);
			primaryTargetButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(getActivity(),
									playlistItem.toString(), Toast.LENGTH_LONG)
									.show();
						}
					});

			View secondaryActionButton = convertView
					.findViewById(R.id.secondary_action);
			secondaryActionButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							String fileName = utils.deriveLocalMediaFileNameFromUrl(playlistItem.getUrl());
							File file = new File(getActivity().getFilesDir(), fileName);
							// With no local file the item is resolved and streamed; otherwise the
							// dialog lets the user play the file or download it again.
							if (!file.exists() ) {
								ResolveUrlsAndPlayTask rupt = 
										new ResolveUrlsAndPlayTask();
								rupt.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, playlistItem);								
							} else {
								
								new AlertDialog.Builder(getActivity())
									.setMessage(R.string.downloadorfile_dialog_message)
									.setPositiveButton(R.string.from_file, new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
												//play from file
												Intent pi = new Intent(getActivity(), PlaybackActivity.class);
												pi.putExtra("playFromFile", true);
												pi.putExtra("mediaUrl", playlistItem.getUrl());
												pi.putExtra("mediaType", playlistItem.getContainer());
												// Passes the item's original URL rather than a
												// resolved one, together with playFromFile set to
												// true.
												startActivityForResult(pi, PLAYBACK_REQUEST);
								           }
								       })
									.setNegativeButton(R.string.download_again, new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
												//download again
												ResolveUrlsAndPlayTask rupt = 
														new ResolveUrlsAndPlayTask();
												rupt.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR, playlistItem);								           	
								           }
									}).create().show();
							
							}
						}
					});
			
			
			return convertView;
		}
	};

	/**
	 * Loads the playlist and each item's content size off the UI thread; any exception yields
	 * false and a toast. The loaded list replaces itemList on the UI thread.
	 */
	class UpdatePlaylistTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * result visible to the UI thread.
		 */
		private List<PlaylistItem> loadedList;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Content sizes are fetched one item at a time, and any exception aborts the whole
				// load, leaving itemList unchanged.
				loadedList = PlaylistParser.buildPlaylistItemsFromUrl(sourceUrl);
				for (PlaylistItem pli:loadedList) {
					// Items without a URL keep their existing content size.
					if (pli.getUrl() != null && !pli.getUrl().isEmpty())
						pli.setContentSize(PlaylistParser.fetchContentSize(pli.getUrl()));
				}
				return true;
			} catch (Exception failure) {
				failure.printStackTrace();
				Log.e(logTag, "error acquiring json playlist");
				// Toasts must be shown on the UI thread, so the error toast is posted there.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), "error acquiring playlist", Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a successful load replaces the list; a failure keeps the previous items on
			// screen.
			if (result) {
				itemList = loadedList;
				mListAdapter.notifyDataSetChanged();
			} else {
				Log.e(logTag, "error updating playlist");
			}
		}
	}

	class ResolveUrlsAndPlayTask extends AsyncTask<PlaylistItem, Void, Boolean> {

		@Override
		protected Boolean doInBackground(PlaylistItem... params) {
			// Only the first item passed to execute is used.
			PlaylistItem playlistItem = params[0];

			try {
				String url = playlistItem.getUrl();

				// resolve an indirect url
				if (playlistItem.getIndirect() != null) {
					Log.d(logTag, "resolving url: " + url);
					url = PlaylistParser.resolveUrl(playlistItem.getUrl());
				}

				// resolve the token url
				String token = null;
				if (playlistItem.getToken() != null) {
					Log.d(logTag, "resolving token: " + url);
					token = PlaylistParser.resolveUrl(playlistItem.getToken());
				}

				Intent playbackIntent = new Intent(getActivity(), PlaybackActivity.class);
				playbackIntent.putExtra("mediaUrl", url);
				playbackIntent.putExtra("mediaType", playlistItem.getContainer());
				playbackIntent.putExtra("tokenUrl", token);
				// playFromFile is false here, which tells PlaybackActivity that this is the
				// resolved network path and not the local-file branch in the dialog.
				playbackIntent.putExtra("playFromFile", false);
				startActivityForResult(playbackIntent, PLAYBACK_REQUEST);
				return true;
			} 
			catch (IOException | PlaylistProcessingError | IllegalArgumentException failure) {
				Log.e(logTag, "error resolving urls/tokens");
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), "error acquiring playlist item", Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "******resume*********");
		// Rows recompute download percentages from the files on disk, so refreshing on resume
		// shows progress made while the fragment was away.
		mListAdapter.notifyDataSetChanged();	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(logTag, "returned with request code: " + requestCode + " and result code: " + resultCode);
		
		if (requestCode == PLAYBACK_REQUEST) {
			// Only URL-based playlists are reloaded after playback; a list from DropboxAccess
			// would otherwise be replaced by the URL list.
			if (dropboxPlaylist == null) {
				// The handler runs on the main looper, so the reload task is started from the UI
				// thread 1000 ms after the result arrives.
				final Handler mHandler = new Handler(getActivity().getMainLooper());
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						UpdatePlaylistTask updatePlaylist = new UpdatePlaylistTask();
						updatePlaylist.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					}
				},1000);
			}
		}

		else if (requestCode == DROPBOX_REQUEST){
			if (resultCode == Activity.RESULT_OK) {
				String itemListAsString = data.getStringExtra(DropboxAccess.DROPBOX_PAYLOAD);
				dropboxPlaylist = itemListAsString;
				// The list is emptied first, so a parse failure shows an empty list when notify
				// runs in the catch block.
				itemList = new ArrayList<PlaylistItem>();
				
				try {
					itemList = PlaylistParser.buildPlaylistItemsFromString(itemListAsString);
					// The field now shows a filename while sourceUrl is unchanged; a later load
					// click finds no "http" prefix and falls back to the default URL.
					sourceUrlInput.setText(data.getStringExtra(DropboxAccess.DROPBOX_PAYLOAD_FILENAME));
					mListAdapter.notifyDataSetChanged();							
				} catch (IOException e) {
					mListAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "could not parse json playlist", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(),
						"nothing selected from dropbox", Toast.LENGTH_LONG)
						.show();

			}
		} else {
			// Any request code other than the two above also shows this toast.
			Toast.makeText(getActivity(),
					"nothing selected from dropbox", Toast.LENGTH_LONG)
					.show();
		}
	}			
}
