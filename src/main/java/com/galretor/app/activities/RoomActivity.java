/*
 * Runs one game room screen for a number-calling game: it polls a server every two seconds for
 * game state, chat and room details, and turns each reply into the board, ticket, claim buttons,
 * status text and host controls. onCreate reads the room code, builds the 1–90 board and chat, and
 * fetches once. onResume starts the polling loop, and onPause stops it along with both countdown
 * timers. loadRoomDetails fills currentPlayers and sets isHost, which applyState reads when it
 * shows or hides the host controls; applyState itself records calledNumbers, latestClaims and
 * lastNumber. A "completed" status opens a results dialog at most once, guarded by winnerShown,
 * and that dialog closes the screen within ten seconds.
 */
package com.galretor.app.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galretor.app.R;
import com.galretor.app.adapters.ChatAdapter;
import com.galretor.app.api.ApiClient;
import com.galretor.app.models.ChatMessage;
import com.galretor.app.models.GameState;
import com.galretor.app.utils.SessionManager;
import com.galretor.app.views.TicketView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoomActivity extends AppCompatActivity {

    // Views
    private TextView tvRoomCode, tvGameStatus, tvPrizePool, tvCurrentNumber;
    /**
     * tvTimerOverlay shows the seconds left for the current number; only startTimerOverlay writes
     * to it, and it stays visible once shown.
     */
    private TextView tvCalledCount, tvPlayerCount, tvTimerOverlay;
    /**
     * ticketView gets its numbers from the first ticket in state.game and its called numbers from
     * every applied state. Its click listener here only shows toasts.
     */
    private TicketView ticketView;
    private GridLayout gridCalledNumbers;
    /**
     * hostControls is shown only while isHost is true and the status is "waiting" or "running". It
     * is hidden for "starting" and "completed".
     */
    private View hostControls;
    /**
     * The container starts as the layout defines it and is made visible by applyState once claims
     * exist, or while the game runs with no claims yet.
     */
    private LinearLayout claimedPrizesContainer;
    private TextView tvClaimedPrizes;

    // Number board cells, indexed by number (1-90)
    private TextView[] numberCells = new TextView[91];

    /**
     * Each of these buttons is disabled while its request is in flight and re-enabled on both
     * response and failure, so repeated taps can't stack requests.
     */
    private MaterialButton btnStartGame, btnNextNumber;
    /**
     * Each claim button maps to one claim type string. The same strings key state.prizeAmounts and
     * select the button in disableClaimButton, so the three places must stay in step.
     */
    private MaterialButton btnQuick3, btnQuick5, btnCorners;
    private MaterialButton btnFirstRow, btnSecondRow, btnThirdRow;
    private MaterialButton btnFullHousie, btnFullHousie2;
    private MaterialButton btnShare, btnSupport, btnRules;

    /**
     * A text view used as a toggle: its icon text flips with soundEnabled.
     */
    private TextView btnSoundIcon;

    // Chat, header icons and recent numbers
    private TextView btnChatIcon, btnTrophyIcon;
    /**
     * rvRecentNumbers gets a fresh adapter holding at most the last twelve called numbers each
     * time state arrives. rvChat is the in-screen chat list fed by loadChatMessages.
     */
    private RecyclerView rvRecentNumbers, rvChat;
    private EditText etChatMessage;
    private MaterialButton btnSendChat;
    /**
     * Adapter for the in-screen chat only. The chat dialog builds and refreshes its own separate
     * adapter.
     */
    private ChatAdapter chatAdapter;

    // State
    private Handler pollHandler = new Handler();
    /**
     * Only one overlay countdown lives at a time: startTimerOverlay cancels the previous one
     * before replacing it, and onPause cancels it.
     */
    private CountDownTimer timerOverlayCountdown;
    private SessionManager session;
    /**
     * Created in initTts, stopped and shut down in onDestroy; speech is allowed only after
     * ttsReady is set.
     */
    private TextToSpeech tts;

    /**
     * Replaced as a whole by applyState whenever the reply carries a called-number list; it is
     * never edited in place here.
     */
    private List<Integer> calledNumbers = new ArrayList<>();
    /**
     * True only after a "running" status is applied. It decides whether an empty claim list shows
     * the "No claims yet" placeholder.
     */
    private boolean gameRunning = false;
    /**
     * Set before the results flow starts, so later polls that still report "completed" never open
     * a second results dialog.
     */
    private boolean winnerShown = false;
    private String roomCode;
    /**
     * Last current number that was announced. A different positive value triggers speech, the pop
     * animation and a new overlay countdown; 0 means nothing has been announced yet.
     */
    private int lastNumber = 0;
    /**
     * speakNumber needs both flags: soundEnabled is user-controlled, and ttsReady turns true only
     * when the engine reports success.
     */
    private boolean soundEnabled = true;
    private boolean ttsReady = false;
    /**
     * Claims from the latest state. The leaderboard and the results dialog read it as a snapshot
     * when they are built.
     */
    private List<GameState.ClaimedPrize> latestClaims = new ArrayList<>();
    /**
     * Set to true only in loadRoomDetails and never set back to false, so once this user is seen
     * as host it stays that way for the activity's life.
     */
    private boolean isHost = false;
    /**
     * Each entry is {name, "1" or "0"}, where "1" marks the host. The list is rebuilt from every
     * room-details reply.
     */
    private List<String[]> currentPlayers = new ArrayList<>();
    private Dialog winnerDialog;
    /**
     * Shared by startScheduledCountdown and startGameCountdown. Each cancels the existing timer
     * before starting its own, and "running", "completed" and onPause cancel it too.
     */
    private CountDownTimer startCountdownTimer;
    /**
     * The code is checked before anything uses it. The views are found before the grid and chat
     * setup that touch them, and one fetch each of room details and game state fills the screen
     * before the polling started in onResume takes over.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep screen ON during game
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

// Hide status bar and navigation bar completely
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        // Must come before initViews, because every findViewById there reads from this inflated
        // layout.
        setContentView(R.layout.activity_room);

        session  = new SessionManager(this);
        roomCode = getIntent().getStringExtra("room_code");

        // A missing or empty code closes the screen. The return skips all setup, so no request is
        // sent with a null room code.
        if (roomCode == null || roomCode.isEmpty()) {
            Toast.makeText(this, "Invalid room code", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initTts();
        initViews();
        setupCalledNumbersGrid();
        setupChat();
        loadRoomDetails();
        loadGameState();

    }

    /**
     * The engine starts asynchronously. ttsReady turns true only inside the callback and only on
     * SUCCESS, so numbers called before that, or after a failed start, are silently not spoken.
     */
    private void initTts() {
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.US);
                // 0.85 is below the normal rate of 1.0, so numbers are read a little slower.
                tts.setSpeechRate(0.85f);
                ttsReady = true;
            }
        });
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken, so when numbers arrive quickly only the
     * newest is heard.
     */
    private void speakNumber(int n) {
        if (soundEnabled && ttsReady && tts != null)
            tts.speak(String.valueOf(n), TextToSpeech.QUEUE_FLUSH, null, null);
    }

    /**
     * Binds every view and wires the click handlers. Claim buttons pass fixed type strings to
     * submitClaim; the start and next-number buttons call the server, and applyState shows them
     * only to the host.
     */
    private void initViews() {
        tvRoomCode         = findViewById(R.id.tvRoomCode);
        tvGameStatus       = findViewById(R.id.tvGameStatus);
        tvPrizePool        = findViewById(R.id.tvPrizePool);
        tvCurrentNumber    = findViewById(R.id.tvCurrentNumber);
        tvCalledCount      = findViewById(R.id.tvCalledCount);
        tvPlayerCount      = findViewById(R.id.tvPlayerCount);
        tvTimerOverlay     = findViewById(R.id.tvTimerOverlay);
        ticketView         = findViewById(R.id.ticketView);
        gridCalledNumbers  = findViewById(R.id.gridCalledNumbers);
        hostControls       = findViewById(R.id.hostControls);
        claimedPrizesContainer = findViewById(R.id.claimedPrizesContainer);
        tvClaimedPrizes    = findViewById(R.id.tvClaimedPrizes);

        btnStartGame   = findViewById(R.id.btnStartGame);
        btnNextNumber  = findViewById(R.id.btnNextNumber);
        btnQuick3      = findViewById(R.id.btnQuick3);
        btnQuick5      = findViewById(R.id.btnQuick5);
        btnCorners     = findViewById(R.id.btnCorners);
        btnFirstRow    = findViewById(R.id.btnFirstRow);
        btnSecondRow   = findViewById(R.id.btnSecondRow);
        btnThirdRow    = findViewById(R.id.btnThirdRow);
        btnFullHousie  = findViewById(R.id.btnFullHousie);
        btnFullHousie2 = findViewById(R.id.btnFullHousie2);
        btnShare       = findViewById(R.id.btnShare);
        btnSupport     = findViewById(R.id.btnSupport);
        btnRules       = findViewById(R.id.btnRules);

        rvChat         = findViewById(R.id.rvChat);
        etChatMessage  = findViewById(R.id.etChatMessage);
        btnSendChat    = findViewById(R.id.btnSendChat);
        btnChatIcon    = findViewById(R.id.btnChatIcon);
        btnTrophyIcon  = findViewById(R.id.btnTrophyIcon);
        btnSoundIcon   = findViewById(R.id.btnSoundIcon);
        rvRecentNumbers = findViewById(R.id.rvRecentNumbers);

        tvRoomCode.setText(roomCode);

        findViewById(R.id.btnBack).setOnClickListener(v -> confirmLeave());
        btnStartGame.setOnClickListener(v -> startGame());
        btnNextNumber.setOnClickListener(v -> callNextNumber());

        btnQuick3.setOnClickListener(v      -> submitClaim("quick_3"));
        btnQuick5.setOnClickListener(v      -> submitClaim("quick_5"));
        btnCorners.setOnClickListener(v     -> submitClaim("corners"));
        btnFirstRow.setOnClickListener(v    -> submitClaim("first_row"));
        btnSecondRow.setOnClickListener(v   -> submitClaim("second_row"));
        btnThirdRow.setOnClickListener(v    -> submitClaim("third_row"));
        btnFullHousie.setOnClickListener(v  -> submitClaim("full_housie_1"));
        btnFullHousie2.setOnClickListener(v -> submitClaim("full_housie_2"));

        // The toggle only gates future calls to speakNumber; it does not stop a number already
        // being spoken.
        btnSoundIcon.setOnClickListener(v -> {
            soundEnabled = !soundEnabled;
            if (!soundEnabled) {
                btnSoundIcon.setText("🔇");
                Toast.makeText(this, "Sound OFF", Toast.LENGTH_SHORT).show();
            } else {
                btnSoundIcon.setText("🔊");
                Toast.makeText(this, "Sound ON", Toast.LENGTH_SHORT).show();
            }
        });

        btnChatIcon.setOnClickListener(v -> showChatDialog());
        btnTrophyIcon.setOnClickListener(v -> showLeaderboardDialog());
        btnShare.setOnClickListener(v -> shareRoom());
        btnSupport.setOnClickListener(v ->
                Toast.makeText(this, "Support: Contact your host", Toast.LENGTH_SHORT).show());
        btnRules.setOnClickListener(v -> showRulesDialog());
        rvRecentNumbers.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

// Toast feedback only, player always decides when to claim
        ticketView.setOnNumberClickListener((number, isCalled, isMarked) -> {
            // The ticket view keeps its own marked state and passes it in. This listener only
            // reports it, and claims are sent only through the claim buttons.
            if (!isCalled) {
                Toast.makeText(this, "⛔ Number " + number + " has not been called yet!",
                        Toast.LENGTH_SHORT).show();
            } else if (isMarked) {
                Toast.makeText(this, "✅ " + number + " marked! Now press the claim button.",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "↩️ " + number + " unmarked.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds 90 cells and stores each at numberCells[n] for number n, so index 0 stays empty. The
     * column count is not set here, so the grid's own settings decide how the cells wrap.
     */
    private void setupCalledNumbersGrid() {
        gridCalledNumbers.removeAllViews();
        // Build the full 1-90 table grid
        for (int i = 1; i <= 90; i++) {
            final int num = i;
            android.widget.TextView cell = new android.widget.TextView(this);
            cell.setText(String.valueOf(num));
            cell.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 10f);
            cell.setTextColor(android.graphics.Color.parseColor("#666680"));
            cell.setGravity(android.view.Gravity.CENTER);
            cell.setBackgroundColor(android.graphics.Color.parseColor("#1E1E2E"));

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Width 0 together with the weight-1 column spec makes every column share the grid
            // width equally instead of sizing to its text.
            params.width  = 0;
            // 18dp converted to pixels for the screen; for example, density 3.0 gives 54 px per
            // row.
            params.height = (int) android.util.TypedValue.applyDimension(
                    android.util.TypedValue.COMPLEX_UNIT_DIP, 18,
                    getResources().getDisplayMetrics());
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.setMargins(1, 1, 1, 1);
            cell.setLayoutParams(params);

            gridCalledNumbers.addView(cell);
            numberCells[num] = cell;
        }
    }

// ─── Chat ────────────────────────────────────────────────
private void setupChat() {
    // The in-screen chat fetches once here and then refreshes with every poll. Sending clears the
    // field at once, before the server answers, and blank or whitespace-only input is ignored.
    chatAdapter = new ChatAdapter();
    rvChat.setLayoutManager(new LinearLayoutManager(this));
    rvChat.setAdapter(chatAdapter);

    btnSendChat.setOnClickListener(v -> {
        String msg = etChatMessage.getText().toString().trim();
        if (!msg.isEmpty()) {
            sendChatMessage(msg);
            etChatMessage.setText("");
        }
    });
    loadChatMessages();

}

    /**
     * Opens chat as a side panel on the right with its own adapter and its own two-second refresh
     * loop, separate from the activity's polling. The panel width is 42% of the screen: a 2400 px
     * wide screen gives 1008 px.
     */
    private void showChatDialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_Galretor);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_chat, null));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(
                            android.graphics.Color.parseColor("#EE1A0F2E")));

            // Pan the window when the keyboard opens
            dialog.getWindow().setSoftInputMode(
                    android.view.WindowManager.LayoutParams.
                            SOFT_INPUT_ADJUST_PAN);

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int panelWidth  = (int)(screenWidth * 0.42f);
            dialog.getWindow().setLayout(panelWidth,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT);

            android.view.WindowManager.LayoutParams lp =
                    dialog.getWindow().getAttributes();
            // END gravity pins the panel to the right edge, and CENTER_VERTICAL with full height
            // fills it top to bottom.
            lp.gravity = android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL;
            lp.x = 0;
            dialog.getWindow().setAttributes(lp);
        }

        RecyclerView rv = dialog.findViewById(R.id.rvChatMessages);
        // This local adapter hides the field of the same name. Messages sent from the dialog go
        // through sendChatMessage, which refreshes the in-screen list, while the reload posted 500
        // ms later refreshes this one.
        ChatAdapter chatAdapter = new ChatAdapter();
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(chatAdapter);

        dialog.findViewById(R.id.btnCloseChat).setOnClickListener(cv -> dialog.dismiss());

        EditText etInput = dialog.findViewById(R.id.etChatInput);

        // No fullscreen extract view for the keyboard
        etInput.setImeOptions(android.view.inputmethod.EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        MaterialButton btnSend = dialog.findViewById(R.id.btnSendChatDialog);

// Load + refresh loop
        android.os.Handler chatRefreshHandler = new android.os.Handler();
        // Each run sends one request and replaces the dialog's list with the reply. Failures are
        // ignored, so the next tick simply tries again.
        Runnable loadMessages = () -> {
            ApiClient.getInstance().getChatMessages(roomCode)
                    .enqueue(new Callback<Map<String, List<ChatMessage>>>() {
                        @Override
                        public void onResponse(Call<Map<String, List<ChatMessage>>> call,
                                               Response<Map<String, List<ChatMessage>>> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                List<ChatMessage> msgs = response.body().get("messages");
                                if (msgs != null) {
                                    chatAdapter.setMessages(msgs);
                                    if (!msgs.isEmpty()) {
                                        rv.scrollToPosition(msgs.size() - 1);
                                    }
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<Map<String, List<ChatMessage>>> call, Throwable t) {}
                    });
        };

// Load immediately
        loadMessages.run();

// Auto-refresh every 2s while dialog is open
        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop reposts itself only while the dialog is showing and the activity is
                // alive. After dismissal the next tick does nothing, so at most one stray request
                // follows a close.
                if (dialog.isShowing() && !isDestroyed()) {
                    loadMessages.run();
                    chatRefreshHandler.postDelayed(this, 2000);
                }
            }
        };
        // The first load was done synchronously above, so the repeating loop starts one interval
        // later.
        chatRefreshHandler.postDelayed(refreshRunnable, 2000);

        btnSend.setOnClickListener(sv -> {
            // The null checks cover a dialog layout without the input field; with no field, the
            // text is empty and nothing is sent.
            String text = etInput != null ? etInput.getText().toString().trim() : "";
            if (!text.isEmpty()) {
                sendChatMessage(text);
                if (etInput != null) etInput.setText("");
                // Reload shortly after sending
                chatRefreshHandler.postDelayed(loadMessages::run, 500);
            }
        });

        // Send on keyboard Go/Enter
        if (etInput != null) {
            etInput.setOnEditorActionListener((v, actionId, event) -> {
                String text = etInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    sendChatMessage(text);
                    etInput.setText("");
                    chatRefreshHandler.postDelayed(loadMessages::run, 500);
                }
                // Returning true swallows every editor action, including one with empty text, so
                // the keyboard action never falls through to default handling.
                return true; // consume the event
            });
        }

        dialog.show();
    }
    // ─── Leaderboard ─────────────────────────────────────────
    private void showLeaderboardDialog() {
        // Builds its rows from currentPlayers and latestClaims as they are at open time; the
        // dialog does not refresh while open. The width is half the screen, for example 1200 px on
        // a 2400 px display.
        Dialog dialog = new Dialog(this, R.style.Theme_Galretor);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_leaderboard);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int dialogWidth = (int)(screenWidth * 0.50f);
            dialog.getWindow().setLayout(dialogWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // Hide original RecyclerView - we'll build our own rows
        RecyclerView rv = dialog.findViewById(R.id.rvPlayers);
        // The layout's list is hidden, and a scroll view of hand-built rows is added to the same
        // parent. The cast below requires that parent to be a LinearLayout.
        rv.setVisibility(android.view.View.GONE);

        android.widget.LinearLayout container = new android.widget.LinearLayout(this);
        container.setOrientation(android.widget.LinearLayout.VERTICAL);

        // ── Players ───────────────────────────────────────────
        addSectionTitle(container, "👥 Players");
        if (currentPlayers.isEmpty()) {
            addRowText(container, "No players yet", "#88FFFFFF");
        } else {
            for (String[] p : currentPlayers) {
                // p[1] is "1" only for the host, which adds the HOST badge to that row.
                addPlayerRow(container, p[0], "1".equals(p[1]));
            }
        }

        // ── Claims ────────────────────────────────────────────
        addSectionTitle(container, "🏆 Claims");
        if (latestClaims == null || latestClaims.isEmpty()) {
            addRowText(container, "No claims yet", "#88FFFFFF");
        } else {
            for (GameState.ClaimedPrize c : latestClaims) {
                if (c.type == null) continue;
                // Underscores become spaces without changing case, for example "second_row"
                // becomes "second row".
                String prize = c.type.replace("_", " ");
                addRowText(container,
                        "🏆 " + prize + "  →  👤 " + c.player, "#F4C542");
            }
        }

        // Wrap in ScrollView and add it to the hidden list's parent
        android.widget.ScrollView sv = new android.widget.ScrollView(this);
        // A fixed 300dp height, so long lists scroll inside the dialog instead of growing it.
        sv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(300)));
        sv.addView(container);

        android.widget.LinearLayout root =
                (android.widget.LinearLayout) rv.getParent();
        if (root != null) {
            root.addView(sv);
        }

        dialog.findViewById(R.id.btnCloseLeaderboard)
                .setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Gold bold header row; the horizontal padding and top padding scale with density through dp.
     */
    private void addSectionTitle(android.widget.LinearLayout container,
                                 String title) {
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextColor(android.graphics.Color.parseColor("#F4C542"));
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13f);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(dp(8), dp(8), dp(8), 4);
        container.addView(tv);
    }

    /**
     * The color is parsed with Color.parseColor, which accepts "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on a malformed string.
     */
    private void addRowText(android.widget.LinearLayout container,
                            String text, String color) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(android.graphics.Color.parseColor(color));
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f);
        tv.setPadding(dp(8), 4, dp(8), 4);
        container.addView(tv);
    }

    /**
     * One row holds an avatar with up to two upper-cased leading characters, the name, and an
     * optional HOST badge. For example, "ace" shows "AC" and "x" shows "X".
     */
    private void addPlayerRow(android.widget.LinearLayout container,
                              String name, boolean isHost) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(this);
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setPadding(dp(8), dp(6), dp(8), dp(6));

        // Avatar
        String initials = name.length() >= 2
                ? name.substring(0, 2).toUpperCase()
                : name.toUpperCase();
        TextView avatar = new TextView(this);
        avatar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                dp(32), dp(32)));
        avatar.setText(initials);
        avatar.setTextColor(android.graphics.Color.WHITE);
        avatar.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 11f);
        avatar.setGravity(android.view.Gravity.CENTER);
        avatar.setBackgroundResource(R.drawable.bg_avatar);
        row.addView(avatar);

        // Name
        TextView tvName = new TextView(this);
        // Zero width with weight 1 lets the name take all remaining space, which pushes the HOST
        // badge to the right end of the row.
        android.widget.LinearLayout.LayoutParams nameP =
                new android.widget.LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nameP.setMarginStart(dp(8));
        tvName.setLayoutParams(nameP);
        tvName.setText(name);
        tvName.setTextColor(android.graphics.Color.WHITE);
        tvName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f);
        row.addView(tvName);

        // Host badge
        if (isHost) {
            TextView tvHost = new TextView(this);
            tvHost.setText("HOST");
            tvHost.setTextColor(
                    android.graphics.Color.parseColor("#F4C542"));
            tvHost.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 10f);
            tvHost.setTypeface(null, Typeface.BOLD);
            row.addView(tvHost);
        }

        container.addView(row);
    }

    /**
     * Multiplies by screen density and truncates: with density 2.75, dp(8) gives 22 and dp(3)
     * gives 8.
     */
    private int dp(int dp) {
        return (int)(dp * getResources()
                .getDisplayMetrics().density);
    }

    /**
     * Sets winnerShown and clears gameRunning before the fetch, so a poll landing in between
     * cannot start the results flow a second time.
     */
    private void showWinnerPopup(String winnerName, String prizeType) {
        if (winnerShown) return;
        winnerShown = true;
        gameRunning = false;

        // Fetch claims first then show summary
        runOnUiThread(() -> showWinnerSummaryDialogAfterFetch());
    }

    /**
     * Fetches state once more so the summary lists the newest claims. latestClaims is replaced
     * only by a non-empty list, so an empty or failed reply keeps the claims from the last poll;
     * both outcomes still show the dialog.
     */
    private void showWinnerSummaryDialogAfterFetch() {
        // Fetch fresh game state including claims before showing summary
        ApiClient.getInstance().getGameState(roomCode)
                .enqueue(new Callback<GameState>() {
                    @Override
                    public void onResponse(Call<GameState> call,
                                           Response<GameState> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            GameState state = response.body();
                            if (state.claimedPrizes != null
                                    && !state.claimedPrizes.isEmpty()) {
                                latestClaims = state.claimedPrizes;
                            }
                        }
                        runOnUiThread(() -> showWinnerSummaryDialog());
                    }

                    @Override
                    public void onFailure(Call<GameState> call, Throwable t) {
                        runOnUiThread(() -> showWinnerSummaryDialog());
                    }
                });
    }
    /**
     * The early return avoids showing a dialog on an activity that is closing. The dialog cannot
     * be cancelled with back, so only Close or the ten-second timer ends it, and both of these
     * finish the activity.
     */
    private void showWinnerSummaryDialog() {
        if (isFinishing() || isDestroyed()) return;
        Dialog dialog = new Dialog(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(
                            android.graphics.Color.parseColor("#DD1A0F2E")));
            dialog.getWindow().setLayout(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Main container
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(android.view.Gravity.CENTER);
        root.setPadding(dp(24), dp(40), dp(24), dp(24));

        // Trophy
        TextView tvTrophy = new TextView(this);
        tvTrophy.setText("🏆");
        tvTrophy.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 60f);
        tvTrophy.setGravity(android.view.Gravity.CENTER);
        root.addView(tvTrophy);

        // Title
        TextView tvTitle = new TextView(this);
        tvTitle.setText("Game Complete!");
        tvTitle.setTextColor(android.graphics.Color.parseColor("#F4C542"));
        tvTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 24f);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setGravity(android.view.Gravity.CENTER);
        tvTitle.setPadding(0, dp(8), 0, dp(20));
        root.addView(tvTitle);

        // Winners card
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        card.setPadding(dp(16), dp(16), dp(16), dp(16));
        LinearLayout.LayoutParams cardP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardP.bottomMargin = dp(20);
        card.setLayoutParams(cardP);

        // Winners label
        TextView tvWinnersLabel = new TextView(this);
        tvWinnersLabel.setText("🎉 Winners");
        tvWinnersLabel.setTextColor(
                android.graphics.Color.parseColor("#F4C542"));
        tvWinnersLabel.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16f);
        tvWinnersLabel.setTypeface(null, Typeface.BOLD);
        tvWinnersLabel.setPadding(0, 0, 0, dp(12));
        card.addView(tvWinnersLabel);

        // Build share text while adding rows
        StringBuilder shareText = new StringBuilder();
        // The share text is filled in the same loop as the card rows, so the shared results always
        // match what the card shows.
        shareText.append("🏆 TambolaGo - Game Results 🏆\n");
        shareText.append("Room: ").append(roomCode).append("\n\n");

        if (latestClaims == null || latestClaims.isEmpty()) {
            addRowText(card, "No claims recorded", "#88FFFFFF");
        } else {
            for (GameState.ClaimedPrize c : latestClaims) {
                // Claims missing a type or a player are left out of both the card and the share
                // text.
                if (c.type == null || c.player == null) continue;

                // Format prize name nicely
                String prize = c.type.replace("_", " ");
                // For example, "full_housie_1" becomes "full housie 1" and then "Full Housie 1".
                prize = toTitleCase(prize);

                // Row
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                row.setPadding(0, dp(6), 0, dp(6));

                TextView tvPrize = new TextView(this);
                tvPrize.setText("🏆 " + prize);
                tvPrize.setTextColor(
                        android.graphics.Color.parseColor("#F4C542"));
                tvPrize.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13f);
                LinearLayout.LayoutParams pP = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                tvPrize.setLayoutParams(pP);
                row.addView(tvPrize);

                TextView tvWinner = new TextView(this);
                tvWinner.setText(c.player);
                tvWinner.setTextColor(android.graphics.Color.WHITE);
                tvWinner.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13f);
                tvWinner.setTypeface(null, Typeface.BOLD);
                row.addView(tvWinner);

                card.addView(row);

                // Divider
                android.view.View divider = new android.view.View(this);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(
                        android.graphics.Color.parseColor("#22FFFFFF"));
                card.addView(divider);

                shareText.append("🏆 ").append(prize)
                        .append(" → ").append(c.player).append("\n");
            }
        }

        root.addView(card);

        // Share Results button
        MaterialButton btnShare = new MaterialButton(this);
        btnShare.setText("📤 Share Results");
        btnShare.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14f);
        btnShare.setTextColor(
                android.graphics.Color.parseColor("#2D1B2E"));
        btnShare.setBackgroundColor(
                android.graphics.Color.parseColor("#F4C542"));
        btnShare.setCornerRadius(dp(12));
        LinearLayout.LayoutParams btnShareP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(48));
        btnShareP.bottomMargin = dp(10);
        btnShare.setLayoutParams(btnShareP);

        // Copied to an effectively final local so the click lambda can capture it.
        String finalShareText = shareText.toString();
        btnShare.setOnClickListener(v -> {
            android.content.Intent intent =
                    new android.content.Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, finalShareText);
            startActivity(android.content.Intent.createChooser(
                    intent, "Share Results"));
        });
        root.addView(btnShare);

        // Close button
        MaterialButton btnClose = new MaterialButton(this, null,
                com.google.android.material.R.attr.borderlessButtonStyle);
        btnClose.setText("Close");
        btnClose.setTextColor(android.graphics.Color.parseColor("#C0A0C4"));
        // Dismisses the dialog and finishes the activity.
        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        root.addView(btnClose);

        // Auto-close countdown
        TextView tvCountdown = new TextView(this);
        tvCountdown.setTextColor(android.graphics.Color.parseColor("#88FFFFFF"));
        tvCountdown.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 11f);
        tvCountdown.setGravity(android.view.Gravity.CENTER);
        tvCountdown.setPadding(0, dp(8), 0, 0);
        root.addView(tvCountdown);

        dialog.setContentView(root);
        dialog.show();
        winnerDialog = dialog;
        // Ten-second auto-close with one-second ticks. onFinish dismisses the dialog only if it is
        // still showing, then finishes the activity.
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long ms) {
                // Adds one to the floored seconds, so the first tick with about 9990 ms left reads
                // "10s", and the last with about 990 ms left reads "1s".
                tvCountdown.setText("Auto-closing in "
                        + ((int)(ms / 1000) + 1) + "s...");
            }
            @Override
            public void onFinish() {
                if (dialog.isShowing()) dialog.dismiss();
                finish();
            }
        }.start();
    }
    // ─── Share Room ──────────────────────────────────────────
    private void shareRoom() {
        // Builds a fixed invitation text with the room code. When the session has no user name,
        // the host line shows a public-game label instead.
        String name = session.getUserName();
        String shareText =
                "🎺🥁🎺🥁 Party Invitation 🎺🥁🎺🥁\n" +
                        "Click to join my Online Tambola Paperless party 👇 " +
                        "https://housie-room.example/game/" + roomCode +
                        "\n        💌 Invite Code: " + roomCode +
                        "\n        🎩 Host: 🇮🇳" + (name == null ? "Free Public Game" : name) +
                        "\n        ⏳ Speed: Fast" +
                        "\n        🎟️ Tickets: Max 1" +
                        "\n        ⏰ Late Claims: Allowed" +
                        "\n        🏆 Claims Per Player: Unlimited" +
                        "\n        👥 Prize Shared With: All Claimers" +
                        "\n        🎰 Auto Check: Off" +
                        "\n        💰 Smart Calculator: Off" +
                        "\nUpgrade game to try Smart Calculator 💰 today!";

        android.content.Intent intent =
                new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Restricting the intent to one package opens that app directly. When no installed app
        // matches, startActivity throws ActivityNotFoundException and the catch below offers the
        // system chooser without a package.
        intent.setPackage("com.whatsapp");  // try WhatsApp directly first
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // WhatsApp not installed — fall back to chooser
            android.content.Intent fallback =
                    new android.content.Intent(android.content.Intent.ACTION_SEND);
            fallback.setType("text/plain");
            fallback.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            startActivity(android.content.Intent.createChooser(
                    fallback, "Share Room Code"));
        }
    }

    // ─── Confirm Leave ───────────────────────────────────────
    private void confirmLeave() {
        // "Stay" passes a null listener, so showThemedDialog uses its dismiss-only branch for that
        // button. "Leave" dismisses the dialog first and then finishes.
        showThemedDialog(
                "🚪 Leave Room?",
                "The game will continue. You will need to re-enter the room code to rejoin.",
                "🚪 Leave", v -> finish(),
                "🎮 Stay", null
        );
    }

    // ─── Rules ───────────────────────────────────────────────
    private void showRulesDialog() {
        // Passing null for the negative text means no second button is built. The empty positive
        // listener still goes through the dismiss-then-call path, so "Got It!" just closes.
        showThemedDialog(
                "📜 Tambola Rules",
                "⚡ Quick 3   — Mark first 3 numbers\n" +
                        "⚡ Quick 5   — Mark first 5 numbers\n" +
                        "🔲 Corners  — Mark all four corners\n" +
                        "1️⃣  1st Row — Complete the first row\n" +
                        "2️⃣  2nd Row — Complete the second row\n" +
                        "3️⃣  3rd Row — Complete the third row\n" +
                        "🏠 Full Housie — Mark all 15 numbers!\n" +
                        "\n⚠️ Press claim immediately when pattern is complete." +
                        "\nHost will verify. Wrong claims will be rejected!",
                "🎮 Got It!", v -> {},
                null, null
        );
    }

    /**
     * Builds a card dialog 55% of the screen wide, for example 1320 px on 2400 px. The positive
     * button is always present. The negative button appears only when its text is non-null, and
     * with a null listener it just dismisses; a null positive listener also just dismisses.
     */
    private void showThemedDialog(String title, String message,
                                  String positiveText,
                                  android.view.View.OnClickListener positiveClick,
                                  String negativeText,
                                  android.view.View.OnClickListener negativeClick) {
        Dialog dialog = new Dialog(this, R.style.Theme_Galretor);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_card);
        layout.setPadding(dp(24), dp(24), dp(24), dp(20));

        // Title
        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setTextColor(android.graphics.Color.parseColor("#D4A03C"));
        tvTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 18f);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setPadding(0, 0, 0, dp(12));
        layout.addView(tvTitle);

        // Thin gold divider
        android.view.View divider = new android.view.View(this);
        LinearLayout.LayoutParams divP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
        divP.bottomMargin = dp(14);
        divider.setLayoutParams(divP);
        divider.setBackgroundColor(
                android.graphics.Color.parseColor("#55D4A03C"));
        layout.addView(divider);

        // Message
        TextView tvMsg = new TextView(this);
        tvMsg.setText(message);
        tvMsg.setTextColor(android.graphics.Color.WHITE);
        tvMsg.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13f);
        tvMsg.setLineSpacing(dp(3), 1f);
        tvMsg.setPadding(0, 0, 0, dp(20));
        layout.addView(tvMsg);

        // Buttons row
        LinearLayout btnRow = new LinearLayout(this);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(android.view.Gravity.END);

        // Negative button (optional)
        if (negativeText != null && negativeClick != null) {
            com.google.android.material.button.MaterialButton btnNeg =
                    new com.google.android.material.button.MaterialButton(this,
                            null,
                            com.google.android.material.R.attr.borderlessButtonStyle);
            btnNeg.setText(negativeText);
            btnNeg.setTextColor(android.graphics.Color.parseColor("#C0A0C4"));
            btnNeg.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13f);
            // Dismissing before calling the listener means an action such as finish() runs with
            // the dialog already gone.
            btnNeg.setOnClickListener(v -> {
                dialog.dismiss();
                negativeClick.onClick(v);
            });
            btnRow.addView(btnNeg);
        } else if (negativeText != null) {
            // Just dismiss — no action
            com.google.android.material.button.MaterialButton btnNeg =
                    new com.google.android.material.button.MaterialButton(this,
                            null,
                            com.google.android.material.R.attr.borderlessButtonStyle);
            btnNeg.setText(negativeText);
            btnNeg.setTextColor(android.graphics.Color.parseColor("#C0A0C4"));
            btnNeg.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13f);
            btnNeg.setOnClickListener(v -> dialog.dismiss());
            btnRow.addView(btnNeg);
        }

        // Positive button
        com.google.android.material.button.MaterialButton btnPos =
                new com.google.android.material.button.MaterialButton(this);
        btnPos.setText(positiveText);
        btnPos.setTextColor(android.graphics.Color.WHITE);
        btnPos.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13f);
        LinearLayout.LayoutParams posP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        posP.setMarginStart(dp(8));
        btnPos.setLayoutParams(posP);
        if (positiveClick != null) {
            btnPos.setOnClickListener(v -> {
                dialog.dismiss();
                positiveClick.onClick(v);
            });
        } else {
            btnPos.setOnClickListener(v -> dialog.dismiss());
        }
        btnRow.addView(btnPos);

        layout.addView(btnRow);
        dialog.setContentView(layout);

        // The window is adjusted after the content is set; a transparent background lets the card
        // drawable's shape show instead of a rectangle.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
            int w = (int)(getResources().getDisplayMetrics().widthPixels * 0.55f);
            dialog.getWindow().setLayout(w,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        dialog.show();
    }
    /**
     * Back is routed to the leave prompt, so a single back press never exits the room.
     */
    @Override
    public void onBackPressed() { confirmLeave(); }

    // ─── Lifecycle ───────────────────────────────────────────
    @Override
    protected void onResume() { super.onResume(); startPolling(); }

    /**
     * removeCallbacksAndMessages(null) drops the pending poll runnable; without it each onResume
     * would add another loop alongside the old one. The cancelled timers are rebuilt only when a
     * later applied state starts a countdown again or a new number arrives.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pollHandler.removeCallbacksAndMessages(null);
        if (startCountdownTimer != null) {
            startCountdownTimer.cancel();
        }
        if (timerOverlayCountdown != null) timerOverlayCountdown.cancel();
    }

    /**
     * stop() halts any speech, then shutdown() releases the engine.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tts != null) { tts.stop(); tts.shutdown(); }
    }

    // ─── Polling ─────────────────────────────────────────────
    private void startPolling() {
        // The first tick runs two seconds after resume. Each tick fires three requests without
        // waiting for earlier replies and then reposts itself.
        pollHandler.postDelayed(new Runnable() {
            @Override public void run() {
                loadGameState();
                loadChatMessages();
                loadRoomDetails();
                pollHandler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    /**
     * Expects a body of {"room": {...}}; anything else is ignored. The pool is the entry fee times
     * the size of the users list, and prize_pool is used only when that cannot be computed and it
     * is above zero. For example, a fee of 50 with 4 users shows "₹200".
     */
    private void loadRoomDetails() {
        ApiClient.getInstance().getRoom(roomCode).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call,
                                   Response<Map<String, Object>> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                Object roomObj = response.body().get("room");
                if (!(roomObj instanceof Map)) return;
                Map<?, ?> r = (Map<?, ?>) roomObj;

                // Calculate prize pool
                Object entryFee = r.get("entry_fee");
                Object usersObj = r.get("users");
                int playerCount = 0;
                if (usersObj instanceof List)
                    playerCount = ((List<?>) usersObj).size();

                if (entryFee instanceof Number && playerCount > 0) {
                    double pool = ((Number) entryFee).doubleValue() * playerCount;
                    runOnUiThread(() ->
                            tvPrizePool.setText("🏆 Total Pool: ₹"
                                    + String.format("%.0f", pool)));
                } else {
                    Object prizePool = r.get("prize_pool");
                    if (prizePool instanceof Number) {
                        double pool = ((Number) prizePool).doubleValue();
                        if (pool > 0)
                            runOnUiThread(() ->
                                    tvPrizePool.setText("🏆 Total Pool: ₹"
                                            + String.format("%.0f", pool)));
                    }
                }

                // Check if I am the host — from room.users is_host field
                if (usersObj instanceof List) {
                    // A missing or non-numeric user_id counts as 0 in the comparison with the
                    // session user id.
                    int myId = session.getUserId();
                    // Cleared and refilled on each reply, so the list mirrors the server. When
                    // users is not a list, this block is skipped and the previous list stays.
                    currentPlayers.clear();          // refresh player list
                    for (Object u : (List<?>) usersObj) {
                        if (!(u instanceof Map)) continue;
                        Map<?, ?> um = (Map<?, ?>) u;
                        Object uid  = um.get("user_id");
                        Object isH  = um.get("is_host");
                        int uidInt  = uid instanceof Number
                                ? ((Number) uid).intValue() : 0;
                        // Boolean true, the string "1", or the number 1 all count as host; false,
                        // 0, "0" and a missing value do not.
                        boolean host = Boolean.TRUE.equals(isH)
                                || "1".equals(String.valueOf(isH))
                                || (isH instanceof Number
                                && ((Number) isH).intValue() == 1);
                        // Extract name
                        String name = um.get("user_name") instanceof String
                                ? (String) um.get("user_name") : "Player";
                        currentPlayers.add(new String[]{name, host ? "1" : "0"});
                        if (uidInt == myId && host) {
                            isHost = true;
                            // Show host controls immediately
                            runOnUiThread(() -> {
                                if (hostControls != null && tvGameStatus != null) {
                                    String status = tvGameStatus.getText().toString();
                                    // Show if waiting or not running yet
                                    if (status.contains("Waiting")
                                            || status.isEmpty()) {
                                        hostControls.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {}
        });
    }
    /**
     * One fetch of game state; a successful reply goes straight to applyState, and failures are
     * dropped until the next poll.
     */
    private void loadGameState() {
        ApiClient.getInstance().getGameState(roomCode).enqueue(new Callback<GameState>() {
            @Override
            public void onResponse(Call<GameState> call, Response<GameState> response) {
                if (response.isSuccessful() && response.body() != null)
                    applyState(response.body());
            }
            @Override public void onFailure(Call<GameState> call, Throwable t) {}
        });
    }

    /**
     * The button stays disabled during the request. On success an immediate fetch shows the new
     * status without waiting for the next poll.
     */
    private void startGame() {
        btnStartGame.setEnabled(false);
        ApiClient.getInstance().startGame(roomCode).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                btnStartGame.setEnabled(true);
                if (response.isSuccessful()) {
                    Toast.makeText(RoomActivity.this, "Game started!", Toast.LENGTH_SHORT).show();
                    loadGameState();
                } else
                    Toast.makeText(RoomActivity.this, "Failed to start", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) { btnStartGame.setEnabled(true); }
        });
    }

    /**
     * Only asks the server to draw; the number itself reaches the screen through the loadGameState
     * call on success.
     */
    private void callNextNumber() {
        btnNextNumber.setEnabled(false);
        ApiClient.getInstance().callNextNumber(roomCode).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                btnNextNumber.setEnabled(true);
                if (response.isSuccessful()) loadGameState();
            }
            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) { btnNextNumber.setEnabled(true); }
        });
    }

    /**
     * Sends the session user name with the claim type. On approval the matching button is disabled
     * with that name. On rejection the server's "message" text is shown when it can be extracted,
     * otherwise "Claim rejected".
     */
    private void submitClaim(String claimType) {
        String myName = session.getUserName();
        ApiClient.getInstance().submitClaim(roomCode, claimType, myName)
                .enqueue(new Callback<Map<String, Object>>() {
                    @Override
                    public void onResponse(Call<Map<String, Object>> call,
                                           retrofit2.Response<Map<String, Object>> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(RoomActivity.this,
                                    "🎉 Claim Approved!",
                                    Toast.LENGTH_SHORT).show();
                            runOnUiThread(() ->
                                    disableClaimButton(claimType, myName));
                            loadGameState();
                        } else {
                            // Try to extract error message from response body
                            String errMsg = "Claim rejected";
                            try {
                                if (response.errorBody() != null) {
                                    String raw = response.errorBody().string();
                                    // Try parse {"message":"..."}
                                    if (raw.contains("message")) {
                                        // Hand parsing, for example on {"message":"Already
                                        // claimed"}: the key starts at 1, so start becomes 11, the
                                        // opening quote is at 11, q1 is 12, and q2 is the closing
                                        // quote, which yields "Already claimed".
                                        int start = raw.indexOf("\"message\":");
                                        if (start >= 0) {
                                            start += 10;
                                            // skip to the opening quote
                                            int q1 = raw.indexOf('"', start) + 1;
                                            int q2 = raw.indexOf('"', q1);
                                            // If no quote follows, indexOf returns -1 and q1
                                            // becomes 0, so this check keeps the default message.
                                            if (q1 > 0 && q2 > q1)
                                                errMsg = raw.substring(q1, q2);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}

                            Toast.makeText(RoomActivity.this,
                                    errMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                        Toast.makeText(RoomActivity.this, "Network error",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Expects {"messages": [...]}; a missing key or a failed call leaves the list as it is.
     * Otherwise the whole list is replaced and scrolled to the newest message.
     */
    private void loadChatMessages() {
        ApiClient.getInstance().getChatMessages(roomCode).enqueue(new Callback<Map<String, List<ChatMessage>>>() {
            @Override
            public void onResponse(Call<Map<String, List<ChatMessage>>> call, Response<Map<String, List<ChatMessage>>> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                List<ChatMessage> msgs = response.body().get("messages");
                if (msgs == null) return;
                chatAdapter.setMessages(msgs);
                if (!msgs.isEmpty()) rvChat.scrollToPosition(msgs.size() - 1);
            }
            @Override public void onFailure(Call<Map<String, List<ChatMessage>>> call, Throwable t) {}
        });
    }

    /**
     * On success the in-screen chat reloads. A server error response is not reported; only a
     * network failure shows a toast.
     */
    private void sendChatMessage(String msg) {
        ApiClient.getInstance().sendChatMessage(roomCode, msg).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                if (response.isSuccessful()) loadChatMessages();
            }
            @Override public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                runOnUiThread(() -> Toast.makeText(RoomActivity.this,
                        "Message not sent", Toast.LENGTH_SHORT).show());
            }
        });
    }

    // ─── State Application ───────────────────────────────────
    private void applyState(GameState state) {
        if (state == null) return;

        String status = state.status;
        int currentNumber = state.currentNumber;
        int calledCount = state.calledCount;
        List<Integer> newCalledNumbers = state.calledNumbers;

        // Prefer nested state.game over top-level duplicates
        if (state.game != null) {
            // When a nested game object exists, its status, current number and count replace the
            // top-level values even if they are null or 0. Its called numbers are used only when
            // the top-level list is missing, converted from CalledNumber objects to plain ints.
            status = state.game.status;
            currentNumber = state.game.currentNumber;
            calledCount = state.game.calledCount;
            if (state.game.calledNumbers != null && newCalledNumbers == null) {
                newCalledNumbers = new ArrayList<>();
                for (com.galretor.app.models.CalledNumber cn : state.game.calledNumbers)
                    newCalledNumbers.add(cn.number);
            }
            // Only the first ticket is shown; the ticket is reloaded on every reply that carries
            // one.
            if (state.game.tickets != null && !state.game.tickets.isEmpty())
                ticketView.setNumbers(state.game.tickets.get(0).numbers);
        }

        if (status != null) {
            // Any other status value changes none of the status, host or countdown views.
            switch (status) {
                case "running":
                    gameRunning = true;
                    hostControls.setVisibility(isHost ? View.VISIBLE : View.GONE);
                    // For example, a called count of 37 shows "Running (37/90)".
                    tvGameStatus.setText("🎲 Running (" + calledCount + "/90)");
                    tvGameStatus.setTextColor(Color.parseColor("#4CAF50"));
                    if (startCountdownTimer != null) {
                        startCountdownTimer.cancel();
                    }
                    break;

                case "waiting":
                    gameRunning = false;
                    hostControls.setVisibility(isHost ? View.VISIBLE : View.GONE);
                    // Every poll in this state restarts the countdown from the parsed time. The
                    // restart cancels the previous timer, so only one runs.
                    if (state.scheduledAt != null && !state.scheduledAt.isEmpty()) {
                        startScheduledCountdown(state.scheduledAt);
                    } else {
                        tvGameStatus.setText("⏳ Waiting for host...");
                        tvGameStatus.setTextColor(Color.parseColor("#F4C542"));
                    }
                    break;

                case "starting":
                    tvGameStatus.setTextColor(Color.parseColor("#FF9100"));
                    gameRunning = false;
                    hostControls.setVisibility(View.GONE);
                    if (state.startAt != null) {
                        startGameCountdown(state.startAt);
                    } else {
                        tvGameStatus.setText("🔄 Starting soon...");
                    }
                    break;

                case "completed":
                    tvGameStatus.setText("🔴 Room Closed");
                    tvGameStatus.setTextColor(Color.parseColor("#FF4444"));
                    gameRunning = false;
                    hostControls.setVisibility(View.GONE);
                    if (startCountdownTimer != null) {
                        startCountdownTimer.cancel();
                    }
                    // The flag is set here, before the fetch, so polls arriving while that request
                    // is pending skip this branch.
                    if (!winnerShown) {
                        winnerShown = true;
                        showWinnerSummaryDialogAfterFetch();
                    }
                    break;
            }
        }

        // For example, polls returning 42, 42 and then 17 speak and animate 42 once, only rewrite
        // the text for the second 42, and announce 17 again.
        if (currentNumber > 0 && currentNumber != lastNumber) {
            lastNumber = currentNumber;
            tvCurrentNumber.setText(String.valueOf(currentNumber));
            tvCurrentNumber.setScaleX(1.3f);
            tvCurrentNumber.setScaleY(1.3f);
            tvCurrentNumber.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
            speakNumber(currentNumber);
            // Each newly announced number restarts a ten-second countdown overlay.
            startTimerOverlay(10);
        } else if (currentNumber > 0) {
            tvCurrentNumber.setText(String.valueOf(currentNumber));
        } else {
            // Zero or a negative number means nothing has been called yet, so a dash is shown.
            tvCurrentNumber.setText("—");
        }

        tvCalledCount.setText(calledCount + " / 90");

        // Prize pool
        if (state.prizePool > 0) {
            // The state's pool overwrites whatever loadRoomDetails last wrote to the same view, so
            // whichever reply arrives last wins.
            tvPrizePool.setText("🏆 Total Pool: ₹" + String.format("%.0f", state.prizePool));
        } else if (state.entryFee > 0 && state.playerCount > 0) {
            tvPrizePool.setText("🏆 Total Pool: ₹" + String.format("%.0f", state.entryFee * state.playerCount));
        }

        // An unknown maximum shows "?", for example "5 / ? Players". A player count of 0 leaves
        // the previous text.
        if (state.playerCount > 0)
            tvPlayerCount.setText(state.playerCount + " / "
                    + (state.maxPlayers > 0 ? state.maxPlayers : "?") + " Players");

        // Amounts are applied only to buttons that are still enabled, so buttons already showing a
        // winner keep their text.
        if (state.prizeAmounts != null && !state.prizeAmounts.isEmpty()) {
            updateClaimButtonWithPrize(btnQuick3,     "⚡ Jaldi 3",  state.prizeAmounts.get("quick_3"));
            updateClaimButtonWithPrize(btnQuick5,     "⚡ Jaldi 5",  state.prizeAmounts.get("quick_5"));
            updateClaimButtonWithPrize(btnCorners,    "🔲 Corners",  state.prizeAmounts.get("corners"));
            updateClaimButtonWithPrize(btnFirstRow,   "1️⃣ 1st Line", state.prizeAmounts.get("first_row"));
            updateClaimButtonWithPrize(btnSecondRow,  "2️⃣ 2nd Line", state.prizeAmounts.get("second_row"));
            updateClaimButtonWithPrize(btnThirdRow,   "3️⃣ 3rd Line", state.prizeAmounts.get("third_row"));
            updateClaimButtonWithPrize(btnFullHousie, "🏠 Housie 1", state.prizeAmounts.get("full_housie_1"));
            updateClaimButtonWithPrize(btnFullHousie2,"🏠 Housie 2", state.prizeAmounts.get("full_housie_2"));
        }

        // A null list leaves the board, ticket and recent numbers as they were.
        if (newCalledNumbers != null) {
            calledNumbers = newCalledNumbers;
            updateNumberBoard(newCalledNumbers);
            ticketView.setCalledNumbers(newCalledNumbers);
            updateRecentNumbers(newCalledNumbers);
        }

        // Every complete claim also disables its button with the winner's name. An empty list
        // shows a placeholder only while running; otherwise the container is left as it was.
        if (state.claimedPrizes != null) {
            latestClaims = state.claimedPrizes;

            if (!state.claimedPrizes.isEmpty()) {
                claimedPrizesContainer.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                for (GameState.ClaimedPrize cp : state.claimedPrizes) {
                    if (cp.type == null || cp.player == null) continue;
                    String prizeName = cp.type.replace("_", " ");
                    // Title-case the prize name
                    prizeName = toTitleCase(prizeName);
                    sb.append("🏆 ").append(prizeName)
                            .append("  →  👤 ").append(cp.player)
                            .append("\n");
                    disableClaimButton(cp.type, cp.player);
                }
                tvClaimedPrizes.setTextColor(android.graphics.Color.WHITE);
                // trim() drops the trailing newline after the last row.
                tvClaimedPrizes.setText(sb.toString().trim());

            } else if (gameRunning) {
                claimedPrizesContainer.setVisibility(View.VISIBLE);
                tvClaimedPrizes.setTextColor(android.graphics.Color.parseColor("#88FFFFFF"));
                tvClaimedPrizes.setText("No claims yet...");
            }
        }
    }

    /**
     * Shows whole seconds rounded up: with seconds = 10, a tick at about 9990 ms shows "10" and
     * one at about 990 ms shows "1". onFinish then shows "0" and leaves the overlay visible.
     */
    private void startTimerOverlay(int seconds) {
        if (timerOverlayCountdown != null) timerOverlayCountdown.cancel();
        tvTimerOverlay.setVisibility(View.VISIBLE);
        timerOverlayCountdown = new CountDownTimer((long) seconds * 1000, 1000) {
            @Override public void onTick(long ms) {
                tvTimerOverlay.setText(String.valueOf((int)(ms / 1000) + 1));
            }
            @Override public void onFinish() { tvTimerOverlay.setText("0"); }
        }.start();
    }

    /**
     * For example, with 20 called numbers, subList(8, 20) keeps the last twelve. subList is a view
     * backed by the list passed in, which applyState does not modify afterwards. A new adapter is
     * set on every call.
     */
    private void updateRecentNumbers(List<Integer> numbers) {
        List<Integer> recent = numbers.size() > 12
                ? numbers.subList(numbers.size() - 12, numbers.size())
                : new ArrayList<>(numbers);
        rvRecentNumbers.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup p, int vt) {
                int sz   = dp(22);
                int marg = dp(2);
                android.widget.TextView tv =
                        new android.widget.TextView(p.getContext());
                RecyclerView.LayoutParams lp =
                        new RecyclerView.LayoutParams(sz, sz);
                lp.setMargins(marg, marg, marg, marg);
                tv.setLayoutParams(lp);
                tv.setGravity(android.view.Gravity.CENTER);
                tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 8f);
                tv.setTextColor(android.graphics.Color.parseColor("#2D1B2E"));
                tv.setBackgroundResource(R.drawable.bg_golden_button);
                tv.setTypeface(null, android.graphics.Typeface.BOLD);
                return new RecyclerView.ViewHolder(tv) {};
            }
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
                // Access the TextView via itemView directly (always a TextView)
                ((android.widget.TextView) h.itemView).setText(
                        String.valueOf(recent.get(pos)));
            }
            @Override
            public int getItemCount() { return recent.size(); }
        });
    }

    /**
     * Every cell is reset first, so a number no longer in the list loses its called colour.
     * Duplicates are collapsed by the set, and values outside 1–90 are ignored.
     */
    private void updateNumberBoard(List<Integer> numbers) {
        // Reset all cells to uncalled colour
        for (int i = 1; i <= 90; i++) {
            if (numberCells[i] != null) {
                numberCells[i].setBackgroundColor(
                        android.graphics.Color.parseColor("#1E1E2E"));
                numberCells[i].setTextColor(
                        android.graphics.Color.parseColor("#666680"));
            }
        }
        // Mark called numbers in red
        for (Integer num : new java.util.HashSet<>(numbers)) {
            if (num >= 1 && num <= 90 && numberCells[num] != null) {
                numberCells[num].setBackgroundColor(
                        android.graphics.Color.parseColor("#FF6B6B"));
                numberCells[num].setTextColor(
                        android.graphics.Color.WHITE);
            }
        }
    }

    /**
     * Only enabled buttons are relabelled. For example, 500.0 gives the label plus a second line
     * "₹500" in smaller text; a null or zero amount shows the label alone.
     */
    private void updateClaimButtonWithPrize(MaterialButton btn, String label, Double prize) {
        if (btn != null && btn.isEnabled()) {
            if (prize != null && prize > 0) {
                btn.setText(label + "\n₹" + String.format("%.0f", prize));
                btn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 9f);
            } else btn.setText(label);
        }
    }

    // ─── disableClaimButton — shows the winner's name if known ───────────
    private void disableClaimButton(String claimType) {
        disableClaimButton(claimType, null);
    }

    /**
     * Maps a claim type to its button; an unknown type matches nothing and changes nothing. The
     * click listener is also removed, so even a re-enabled button cannot resubmit. With a winner
     * name the button shows "✅ name" at full opacity; without one it is faded to 35%.
     */
    private void disableClaimButton(String claimType, String winnerName) {
        MaterialButton btn = null;
        switch (claimType) {
            case "quick_3":      btn = btnQuick3;     break;
            case "quick_5":      btn = btnQuick5;     break;
            case "corners":      btn = btnCorners;    break;
            case "first_row":    btn = btnFirstRow;   break;
            case "second_row":   btn = btnSecondRow;  break;
            case "third_row":    btn = btnThirdRow;   break;
            case "full_housie_1":btn = btnFullHousie; break;
            case "full_housie_2":btn = btnFullHousie2;break;
        }
        if (btn != null) {
            btn.setEnabled(false);
            btn.setOnClickListener(null);
            if (winnerName != null && !winnerName.isEmpty()) {
                btn.setText("✅ " + winnerName);
                btn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 10f);
                btn.setTextColor(android.graphics.Color.parseColor("#CCFFFFFF"));
                try {
                    btn.setBackgroundColor(
                            android.graphics.Color.parseColor("#44228B22"));
                } catch (Exception ignored) {}
                btn.setAlpha(1.0f);
            } else {
                btn.setAlpha(0.35f);
            }
        }
    }
    /**
     * The time string has no zone, so it is read as Asia/Kolkata time and compared with the device
     * clock. Parse failures and null results fall back to the waiting text. A time already past
     * shows a "starting soon" text without starting a timer.
     */
    private void startScheduledCountdown(String scheduledAt) {
        try {
            java.text.SimpleDateFormat sdf =
                    new java.text.SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
            java.util.Date scheduledDate = sdf.parse(scheduledAt);
            if (scheduledDate == null) {
                tvGameStatus.setText("⏳ Waiting for host...");
                tvGameStatus.setTextColor(Color.parseColor("#F4C542"));
                return;
            }

            long diff = scheduledDate.getTime()
                    - System.currentTimeMillis();

            // Game time already passed — show starting immediately
            if (diff <= 0) {
                tvGameStatus.setText("⏳ Game starting soon...");
                tvGameStatus.setTextColor(Color.parseColor("#F4C542"));
                return;
            }

            // Cancel any existing timer before creating new one
            if (startCountdownTimer != null) startCountdownTimer.cancel();

            startCountdownTimer = new CountDownTimer(diff, 1000) {
                @Override
                public void onTick(long ms) {
                    // For example, 3725400 ms gives 3725 s, which is 1 hour, 2 minutes and 5
                    // seconds, shown as "1h 02m 05s". Under an hour, 125000 ms shows "02:05".
                    long totalSeconds = ms / 1000;
                    long hours = totalSeconds / 3600;
                    long minutes = (totalSeconds % 3600) / 60;
                    long seconds = totalSeconds % 60;

                    if (hours > 0) {
                        // Show hours when at least 1 hour away
                        tvGameStatus.setText(String.format(
                                "⏳ Game starts in %dh %02dm %02ds",
                                hours, minutes, seconds));
                    } else {
                        // Show minutes:seconds when under 1 hour
                        tvGameStatus.setText(String.format(
                                "⏳ Game starts in %02d:%02d",
                                minutes, seconds));
                    }
                    tvGameStatus.setTextColor(Color.parseColor("#FF9100"));
                }

                @Override
                public void onFinish() {
                    tvGameStatus.setText("⏳ Game starting now...");
                    tvGameStatus.setTextColor(Color.parseColor("#4CAF50"));
                }
            }.start();

        } catch (java.text.ParseException e) {
            tvGameStatus.setText("⏳ Waiting for host...");
            tvGameStatus.setTextColor(Color.parseColor("#F4C542"));
        }
    }
    /**
     * Counts down to the start time from a "starting" status, using the same format and zone as
     * the scheduled countdown. Minutes are not wrapped into hours, so 125000 ms shows "02:05" and
     * two hours shows "120:00".
     */
    private void startGameCountdown(String startAt) {
        try {
            java.text.SimpleDateFormat sdf =
                    new java.text.SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
            java.util.Date d = sdf.parse(startAt);
            // A null parse result returns and leaves the status text as it was.
            if (d == null) return;
            long diff = d.getTime() - System.currentTimeMillis();
            if (diff <= 0) {
                tvGameStatus.setText("🎲 Game Starting...");
                return;
            }
            if (startCountdownTimer != null) startCountdownTimer.cancel();
            startCountdownTimer = new CountDownTimer(diff, 1000) {
                @Override public void onTick(long ms) {
                    long m = ms / 1000 / 60;
                    long s = (ms / 1000) % 60;
                    tvGameStatus.setText(String.format(
                            "⏳ Starting in %02d:%02d", m, s));
                }
                @Override public void onFinish() {
                    tvGameStatus.setText("🎲 Game Starting...");
                }
            }.start();
        } catch (java.text.ParseException e) {
            tvGameStatus.setText("🔄 Starting soon...");
        }
    }
    /**
     * Splits on single spaces, drops empty pieces from repeated spaces, capitalises the first
     * letter and lower-cases the rest. For example, "FIRST  row" becomes "First Row". Null or
     * empty input is returned unchanged.
     */
    private String toTitleCase(String str) {
        if (str == null || str.isEmpty()) return str;
        String[] words = str.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1).toLowerCase())
                        .append(" ");
            }
        }
        return sb.toString().trim();
    }
}
