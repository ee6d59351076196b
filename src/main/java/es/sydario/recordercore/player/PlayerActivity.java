/*
 * Each start makes a fresh player through createPlayer, which subclasses override, and a
 * self-repeating task copies the playing position into the static currentPosition every 200 ms.
 * The pages reach the player fields and currentPosition through refreshControls and the update
 * tasks; the controls page may be created after onCreate, so the code that binds or updates it
 * checks for missing views first. onDestroy stops the task and releases the player.
 */
package es.sydario.recordercore.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appstar.audio.player.Player;

import es.sydario.recorder.R;
import es.sydario.recordercore.Utils;

import java.io.IOException;

/**
 * Plays the "filepath" extra from startPosition, with two pages: the controls and the info.
 */
public class PlayerActivity extends AppCompatActivity {
    /** Where playback starts when the player is (re)created, in ms. */
    public static int startPosition = 0;
    /** The position last read from the player, in ms. */
    static int currentPosition = 0;
    /** How often the progress is read while playing, in ms. */
    private static final int progressInterval = 200;

    /**
     * Null after playback completes, after a failed start and after onDestroy; every reader checks
     * it.
     */
    Player player = null;
    ImageButton playButton;
    final int playIconRes = R.drawable.ic_play;
    final int pauseIconRes = R.drawable.ic_pause;
    SeekBar progressBar;
    TextView positionText;
    private ViewPager pager;
    private final Handler handler = new Handler();
    /**
     * Reposts itself unconditionally, so it keeps polling while paused and stops only when
     * onDestroy removes it.
     */
    private final Runnable progressReader = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                currentPosition = player.getCurrentPosition();

                // The controls page may not exist yet; it shows the position once it does.
                if (progressBar != null)
                    runOnUiThread(new ProgressUpdateTask(PlayerActivity.this));
            }

            handler.postDelayed(this, progressInterval);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is built with it.
        Utils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PlayerPagerAdapter(getSupportFragmentManager(), this));
        pager.addOnPageChangeListener(new PlayerPageChangeListener(this));
        updatePageState();
        // The player is created before the poller starts, so the first tick already has a player
        // to read.
        resetPlayer();
        handler.post(progressReader);
    }

    Player createPlayer(String path) throws IOException {
        return new Player(path, false);
    }

    /**
     * A new player on the file, started from startPosition. Its end leaves the final position
     * shown and the next play starts again.
     */
    void resetPlayer() {
        // currentPosition starts at startPosition so the controls show that point before the first
        // poll.
        currentPosition = startPosition;

        try {
            player = createPlayer(getIntent().getStringExtra("filepath"));
        }
        catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.failed_to_play, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The bar ends at the full duration, and the released player is dropped so nothing
                // reads it again.
                currentPosition = player.getDuration();
                player.release();
                player = null;
                // runOnUiThread runs the stop task at once when already on the UI thread and posts
                // it otherwise.
                runOnUiThread(new PlaybackStopTask(PlayerActivity.this));
            }
        });
        // Seeking before start makes playback begin at startPosition rather than at 0.
        player.seekTo(startPosition);
        player.start();
        findViewById(R.id.viewPlayer).setKeepScreenOn(true);
        refreshControls();
    }

    /** Binds the controls page, once it exists, to the player's state. */
    void refreshControls() {
        playButton = (ImageButton) findViewById(R.id.btnPlayPause);
        progressBar = (SeekBar) findViewById(R.id.seekBarProgress);
        positionText = (TextView) findViewById(R.id.positionText);

        // Before the controls page exists these lookups return null and binding stops here;
        // progressBar stays null, which also keeps the poller from posting updates.
        if (playButton == null)
            return;

        boolean playing = player != null && player.isPlaying();
        playButton.setImageResource(playing ? pauseIconRes : playIconRes);
        playButton.setOnClickListener(new PlayButtonListener(this));
        // Without a player the bar's range comes from the duration extra, 0 if that is missing.
        progressBar.setMax(player != null ? player.getDuration() : getIntent().getIntExtra("duration", 0));
        new ProgressUpdateTask(this).run();
    }

    /**
     * On the first of two pages, for example, the indicator reads 1/2.
     */
    void updatePageState() {
        ((TextView) findViewById(R.id.page_indicator)).setText(
                (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount());
    }

    void selectSeekBar() {
        if (progressBar != null)
            progressBar.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // The poller is removed before release so no tick reads a released player.
        handler.removeCallbacks(progressReader);

        if (player != null)
            player.release();

        player = null;
        super.onDestroy();
    }
}
