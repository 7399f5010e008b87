/*
 * Plays the stored recordings as a playlist from the index passed in the intent, with play/pause,
 * previous, next, seek, a cycling play mode and a playlist popup. onCreate binds the views,
 * creates the AudioPlayer and wires the overflow menu, whose share, rename, edit, delete and save
 * actions all act on the player's current item. initControls then reads the list from AppSettings,
 * installs the listeners and starts playback. Track-change and progress callbacks from the player
 * move their view updates onto the main thread through titleView.post and runOnUiThread. The
 * player is released on close, after a confirmed delete and in onDestroy.
 */
package com.ox.recorder.activity;

import app.audio.AudioPlayer;
import app.audio.PlayMode;
import app.privacy.PrivacyDialogs;
import app.audio.model.RecordFileInfo;
import app.overlay.DialogBuilder;
import app.ads.AppSettings;
import app.save.SaveAudioTask;
import app.util.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;
import com.ox.recorder.adapter.PopupPlaylistAdapter;

import java.io.File;
import java.util.List;

public class MusicListPlayerActivity extends BaseActivity {

  public ImageView nextButton;
  public ImageView playPauseButton;
  public ImageView prevButton;
  public ImageView cornerIcon;
  public TextView timeView;
  public SeekBar progressBar;
  public ImageView playModeButton;
  public TextView titleView;
  public ImageView playlistButton;
  /**
   * Created in onCreate and owned by this screen. Playlist, position and play state all come from
   * it.
   */
  public AudioPlayer player;
  /**
   * Start position taken from the "index" extra, 0 when absent.
   */
  public int currentIndex;

  /**
   * data is the list read once in initControls, and with it empty the click does nothing. The icon
   * is set to playing without asking the player.
   */
  private void onPrevClick(List<RecordFileInfo> data, View v) {
    if (data.size() > 0) {
      player.playPrevious();
      playPauseButton.setImageResource(R.drawable.ic_audio_playing);
    }
  }

  /**
   * Shows the playlist in a cancelable dialog whose adapter reads from the player. When the
   * adapter reports a change, the dialog closes.
   */
  private void showPlaylistPopup(View v) {

    View view = View.inflate(this, R.layout.popup_playlist, null);
    DialogBuilder builder = DialogBuilder.create(this, view);
    builder.setCancelable(true);
    builder.setGravity(DialogBuilder.defaultGravity);
    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    PopupPlaylistAdapter adapter = new PopupPlaylistAdapter(player);

    adapter.setListener(new PopupPlaylistAdapter.OnChangeListener() {
      @Override
      public void onChanged() {
        builder.dismiss();
      }
    });
    recyclerView.setAdapter(adapter);
    builder.show();
  }

  /**
   * index is the playlist position that initControls starts playing from.
   */
  public static void start(Context context, int index) {
    Intent intent = new Intent(context, MusicListPlayerActivity.class);
    intent.putExtra("index", index);
    context.startActivity(intent);
  }
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_list_player);
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.action_bar_custom);
    getSupportActionBar().hide();

    nextButton = findViewById(R.id.pp_next);
    playPauseButton = findViewById(R.id.pp_play);
    prevButton = findViewById(R.id.pp_prev);
    cornerIcon = findViewById(R.id.iv_cornericon);
    timeView = findViewById(R.id.tv_times);
    progressBar = findViewById(R.id.sb_progress);
    playModeButton = findViewById(R.id.pp_playmode);
    titleView = findViewById(R.id.tv_titletext);
    playlistButton = findViewById(R.id.pp_playlist);
    player = new AudioPlayer();

    findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Release comes before finish so playback stops with the screen. onDestroy calls release
        // as well.
        player.release();
        finish();
      }
    });

    ImageView moreBtn = findViewById(R.id.iv_title_other);

    moreBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        PopupMenu popup = new PopupMenu(MusicListPlayerActivity.this, moreBtn);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_audio, popup.getMenu());
        // Hides the row-only group so just the file actions show.
        popup.getMenu().setGroupVisible(R.id.audio_row_items, false);
        // PopupMenu.setForceShowIcon exists from API 29, so older versions show the menu without
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          popup.setForceShowIcon(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

          public boolean onMenuItemClick(MenuItem item) {

            // Every menu action works on the player's current item. There is none when the list
            // is empty or the start index lies outside it, and then the menu does nothing.
            RecordFileInfo currItem = player.getCurrentItem();
            if (currItem == null) {
              return true;
            }

            String path = currItem.getPath();
            String name = currItem.getTitle();
            // This is the item's stored id, not its playlist position. Rename and delete use the
            // id, while edit passes the player's current index.
            int index = currItem.getId();

            File file = new File(path);

            switch (item.getItemId()) {
              case R.id.file_share: {
                shareFile(path);
              }
              return true;
              case R.id.file_rename: {
                // Rename and save need the file to exist and be non-empty. Edit only needs it to
                // exist, and share and delete check neither.
                if (!file.exists() || file.length() <= 0) {
                  ToastUtil.showToast(MusicListPlayerActivity.this, getString(R.string.audio_file_missing));
                } else {
                  MusicListPlayerActivity.this.showRenameDialog(MusicListPlayerActivity.this,name, index, titleView);
                }
              }
              return true;
              case R.id.file_edit: {
                if (!file.exists()) {
                  ToastUtil.showToast(MusicListPlayerActivity.this, getString(R.string.audio_file_missing));
                } else {
                  AudioEditActivity.start(MusicListPlayerActivity.this, player.getCurrentIndex());
                }
              }
              return true;
              case R.id.file_delete: {
                showDeleteConfirm(path, index);
              }
              return true;
              case R.id.file_save: {
                if (!file.exists() || file.length() <= 0) {
                  ToastUtil.showToast(MusicListPlayerActivity.this, getString(R.string.audio_file_missing));
                } else {
                  new SaveAudioTask(MusicListPlayerActivity.this, path).execute();
                }
              }
              return true;

            }
            // Reached only for item ids not handled above, since each case returns first.
            popup.dismiss();
            return true;
          }
        });
        popup.show();
      }
    });

    initControls();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    player.release();
  }

  /**
   * Reads the audio list once, installs seek, track, progress and button listeners, and starts
   * playback at the requested index when it lies within the list. The button lambdas keep this
   * same list, so their empty check reflects the list as it was here.
   */
  public void initControls() {

    List<RecordFileInfo> data = AppSettings.getInstance().getAudios(); // 获取播放列表

    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Only drags by the user seek. Progress is taken as a percent: 50 becomes seekTo(0.5f).
        if (fromTouch) {
          // 设置播放器进度
          player.seekTo(progress / 100.0f);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // Track changes go through postTrackChange, which queues the title update on titleView.
    player.setOnTrackChangeListener((track) -> {
      postTrackChange(track);
    });

    player.setOnProgressListener(() -> {
      // 更新进度文字 mm:ss
      updateProgressText();
    });

    playModeButton.setOnClickListener(new View.OnClickListener() {
      // Index of the mode applied on the next click, starting at 0. The first click applies
      // PlayMode.values()[0] and its icon and moves to 1, and % 3 cycles through the first three
      // modes.
      public int modeIndex = 0;

      @Override
      public void onClick(View v) {
        // 设置播放模式
        player.setPlayMode(PlayMode.values()[modeIndex]);
        ImageView button = (ImageView) v;
        button.setImageResource(PlayMode.values()[modeIndex].getIconRes());
        modeIndex = (modeIndex + 1) % 3;
      }
    });

    nextButton.setOnClickListener(v -> onNextClick(data, v));
    playPauseButton.setOnClickListener(v -> onPlayPauseClick(v));
    prevButton.setOnClickListener(v -> onPrevClick(data, v));
    playlistButton.setOnClickListener(v -> {
      showPlaylistPopup(v);
    });

    // Falls back to 0 when the activity was started without the extra.
    currentIndex = getIntent().getIntExtra("index", 0);

    // Outside this range no playlist is set and nothing plays, but the screen still opens.
    if (data.size() > 0 && currentIndex < data.size()) {
      player.setPlaylist(AppSettings.getInstance().getAudios());
      // 播放选中文件
      player.playAt(currentIndex);
    }

    // Brings the title and play icon in line with the player, whether or not playback started.
    refreshPlayState();
  }

  private void onTrackChange(RecordFileInfo trackInfo) {
    showTitle(trackInfo);
  }

  /**
   * Queued on the title view so the title is set on the main thread.
   */
  private void postTrackChange(RecordFileInfo trackInfo) {
    titleView.post(() -> {
      onTrackChange(trackInfo);
    });
  }

  /**
   * Does nothing while paused. Times are whole seconds shown as mm:ss / mm:ss, and the bar gets
   * the position as a percent of the duration. A position of 75000 ms in a 200000 ms track gives
   * 75 s and 200 s, the text 01:15 / 03:20 and progress 37.
   */
  private void updateProgressText() {
    if (player.isPlaying()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          int position = player.getPosition() / 1000; // 秒
          int total = player.getDuration() / 1000;
          String timeStr = String.format("%02d:%02d / %02d:%02d", position / 60, (position % 60), total / 60, (total % 60));
          timeView.setText(timeStr);

          // 设置进度
          progressBar.setProgress((int)((float) position / total * 100));
        }
      });
    }
  }

  private void onNextClick(List<RecordFileInfo> data, View v) {
    if (data.size() > 0) {
      player.playNext(); // 跳转下一首
      playPauseButton.setImageResource(R.drawable.ic_audio_playing);
    }
  }

  /**
   * The icon shows the state after the click: playing pauses and shows the paused icon, anything
   * else plays.
   */
  private void onPlayPauseClick(View v) {
    ImageView button = (ImageView) v;
    if (player.isPlaying()) { // 状态切换
      button.setImageResource(R.drawable.ic_audio_paused);
      player.pause();
    } else {
      button.setImageResource(R.drawable.ic_audio_playing);
      player.play();
    }
  }

  /**
   * The title is updated only when the player has a current item, and the icon follows isPlaying.
   */
  public final void refreshPlayState() {

    if (player.getCurrentItem() != null) {
      showTitle(player.getCurrentItem());
    }

    if (!player.isPlaying()) {
      playPauseButton.setImageResource(R.drawable.ic_audio_paused);
    } else {
      playPauseButton.setImageResource(R.drawable.ic_audio_playing);
    }
  }

  /**
   * On confirm, the new title is stored through renameAudio under the given row id and shown in
   * fileText. Cancel changes nothing.
   */
  public final void showRenameDialog(Activity context, String name, int index, TextView fileText) {

    PrivacyDialogs.getInstance().showTextInputDialog(context, name, new PrivacyDialogs.CancelableInputCallback() {
      @Override
      public void onConfirm(String input) {
        // renameAudio gets the item's stored id, which the menu passes in as index.
        AppSettings.getInstance().renameAudio(index, input);
        fileText.setText(input);
      }

      @Override
      public void cancel() {

      }
    });
  }

  public void shareFile(String filePath) {
    // The authority is the package name plus ".fileprovider" and has to match the provider
    // declared in the manifest. The read grant lets the receiving app open the content URI.
    Uri uri = FileProvider.getUriForFile(MusicListPlayerActivity.this,
            getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));

    Intent intent = new Intent(Intent.ACTION_SEND);
    // The MIME type is always audio/mp3, whatever the file's format.
    intent.setType("audio/mp3");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.putExtra(Intent.EXTRA_STREAM, uri);

    this.startActivity(Intent.createChooser(intent, getString(R.string.audio_share_title)));
  }

  public final void showTitle(RecordFileInfo info) {
    titleView.setText(info.getTitle());
  }

  /**
   * On confirm, the file is deleted if present, the row with the given id is removed, and the player is
   * released before the screen closes. The negative button only dismisses.
   */
  public final void showDeleteConfirm(String path, int index) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.audio_delete_title));
    builder.setMessage(getString(R.string.audio_delete_message));
    builder.setIcon(R.drawable.ic_audio_delete_dialog);

    builder.setPositiveButton(getString(R.string.audio_ok), new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int whichButton) {

        // 确认后删除文件
        File file = new File(path);
        if (file.exists()) {
          file.delete();
        }

        // The row is removed by id even when the file was already gone.
        AppSettings.getInstance().deleteAudio(index);
        // 关闭页面
        player.release();
        finish();
      }
    });

    builder.setNegativeButton(getString(R.string.audio_cancel), new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int whichButton) {

      }
    });

    builder.create().show();
  }
}
