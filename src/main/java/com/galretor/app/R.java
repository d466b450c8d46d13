package com.galretor.app;

public final class R {
    private R() {}

    public static final class color {
        public static int accent;
        public static int avatar_blue;
        public static int bg_card;
        public static int bg_dark;
        public static int bg_input;
        public static int bg_surface;
        public static int black;
        public static int btn_coral;
        public static int btn_golden;
        public static int btn_golden_dark;
        public static int btn_green;
        public static int claim_button;
        public static int coral;
        public static int error;
        public static int gradient_end;
        public static int gradient_start;
        public static int info;
        public static int input_hint_color;
        public static int input_stroke_color;
        public static int number_called;
        public static int number_default;
        public static int number_marked;
        public static int primary;
        public static int primary_dark;
        public static int primary_light;
        public static int success;
        public static int text_hint;
        public static int text_on_primary;
        public static int text_primary;
        public static int text_secondary;
        public static int ticket_bg;
        public static int ticket_border;
        public static int ticket_cell;
        public static int ticket_cell_empty;
        public static int ticket_number_text;
        public static int transparent;
        public static int warning;
        public static int white;
        private color() {}
        static { accent = 2131034137; avatar_blue = 2131034142; bg_card = 2131034147; bg_dark = 2131034148; bg_input = 2131034149; bg_surface = 2131034150; black = 2131034151; btn_coral = 2131034158; btn_golden = 2131034159; btn_golden_dark = 2131034160; btn_green = 2131034161; claim_button = 2131034170; coral = 2131034171; error = 2131034214; gradient_end = 2131034219; gradient_start = 2131034220; info = 2131034223; input_hint_color = 2131034224; input_stroke_color = 2131034225; number_called = 2131034879; number_default = 2131034880; number_marked = 2131034881; primary = 2131034882; primary_dark = 2131034883; primary_light = 2131034886; success = 2131034899; text_hint = 2131034906; text_on_primary = 2131034907; text_primary = 2131034908; text_secondary = 2131034909; ticket_bg = 2131034910; ticket_border = 2131034911; ticket_cell = 2131034912; ticket_cell_empty = 2131034913; ticket_number_text = 2131034914; transparent = 2131034917; warning = 2131034918; white = 2131034919; }
    }

    public static final class drawable {
        public static int bg_avatar;
        public static int bg_card;
        public static int bg_current_number;
        public static int bg_decorative;
        public static int bg_game_banner;
        public static int bg_golden_button;
        public static int bg_gradient_button;
        public static int bg_input;
        public static int bg_lobby;
        public static int bg_online_dot;
        public static int bg_profile_card;
        public static int bg_ticket;
        public static int ic_back;
        public static int ic_deposit;
        public static int ic_history;
        public static int ic_launcher_foreground;
        public static int ic_launcher_legacy;
        public static int ic_withdraw;
        public static int logo;
        public static int rounded_bg_primary;
        private drawable() {}
        static { bg_avatar = 2131165305; bg_card = 2131165306; bg_current_number = 2131165307; bg_decorative = 2131165308; bg_game_banner = 2131165309; bg_golden_button = 2131165310; bg_gradient_button = 2131165311; bg_input = 2131165312; bg_lobby = 2131165313; bg_online_dot = 2131165314; bg_profile_card = 2131165315; bg_ticket = 2131165316; ic_back = 2131165331; ic_deposit = 2131165340; ic_history = 2131165341; ic_launcher_foreground = 2131165343; ic_launcher_legacy = 2131165344; ic_withdraw = 2131165353; logo = 2131165354; rounded_bg_primary = 2131165427; }
    }

    public static final class id {
        public static int bannerUpdate;
        public static int btnAddMoney;
        public static int btnBack;
        public static int btnBannerUpdate;
        public static int btnCancel;
        public static int btnChatIcon;
        public static int btnCloseChat;
        public static int btnCloseLeaderboard;
        public static int btnCopyUpi;
        public static int btnCorners;
        public static int btnCreateRoom;
        public static int btnDeposit;
        public static int btnDepositHistory;
        public static int btnFirstRow;
        public static int btnFullHousie;
        public static int btnFullHousie2;
        public static int btnGameHistory;
        public static int btnJoinNow;
        public static int btnJoinRoom;
        public static int btnLogin;
        public static int btnLogout;
        public static int btnNextNumber;
        public static int btnProfile;
        public static int btnQuick1000;
        public static int btnQuick10000;
        public static int btnQuick2000;
        public static int btnQuick20000;
        public static int btnQuick3;
        public static int btnQuick5;
        public static int btnQuick500;
        public static int btnQuick5000;
        public static int btnRegister;
        public static int btnRules;
        public static int btnSecondRow;
        public static int btnSendChat;
        public static int btnSendChatDialog;
        public static int btnShare;
        public static int btnSoundIcon;
        public static int btnStartGame;
        public static int btnSubmit;
        public static int btnSubmitUtr;
        public static int btnSupport;
        public static int btnThirdRow;
        public static int btnTrophyIcon;
        public static int btnWithdraw;
        public static int btnWithdrawHistory;
        public static int btn_later;
        public static int btn_update;
        public static int claimedPrizesContainer;
        public static int emptyState;
        public static int errorText;
        public static int etAmount;
        public static int etChatInput;
        public static int etChatMessage;
        public static int etInviteCode;
        public static int etUpiId;
        public static int etUtr;
        public static int gridCalledNumbers;
        public static int hostControls;
        public static int ivQrCode;
        public static int loginForm;
        public static int loginPassword;
        public static int loginPhone;
        public static int progressBar;
        public static int progressWinner;
        public static int registerForm;
        public static int registerName;
        public static int registerPassword;
        public static int registerPhone;
        public static int rvChat;
        public static int rvChatMessages;
        public static int rvPlayers;
        public static int rvRecentNumbers;
        public static int rvRooms;
        public static int rvTransactions;
        public static int swipeRefresh;
        public static int switchToLogin;
        public static int switchToRegister;
        public static int tabLayout;
        public static int ticketView;
        public static int tvAmount;
        public static int tvAvatar;
        public static int tvBalance;
        public static int tvCalledCount;
        public static int tvClaimedPrizes;
        public static int tvCurrentNumber;
        public static int tvDate;
        public static int tvEntryFee;
        public static int tvError;
        public static int tvGameStatus;
        public static int tvGameTime;
        public static int tvIcon;
        public static int tvMessage;
        public static int tvPayee;
        public static int tvPhone;
        public static int tvPlayerCount;
        public static int tvPlayerHost;
        public static int tvPlayerInitials;
        public static int tvPlayerName;
        public static int tvPrizePool;
        public static int tvRoomCode;
        public static int tvStatus;
        public static int tvTimerOverlay;
        public static int tvType;
        public static int tvUpiId;
        public static int tvUserName;
        public static int tvWinnerClaim;
        public static int tvWinnerName;
        public static int tvWinnerRedirect;
        private id() {}
        static { bannerUpdate = 2131230807; btnAddMoney = 2131230819; btnBack = 2131230820; btnBannerUpdate = 2131230821; btnCancel = 2131230822; btnChatIcon = 2131230823; btnCloseChat = 2131230824; btnCloseLeaderboard = 2131230825; btnCopyUpi = 2131230826; btnCorners = 2131230827; btnCreateRoom = 2131230828; btnDeposit = 2131230829; btnDepositHistory = 2131230830; btnFirstRow = 2131230831; btnFullHousie = 2131230832; btnFullHousie2 = 2131230833; btnGameHistory = 2131230834; btnJoinNow = 2131230835; btnJoinRoom = 2131230836; btnLogin = 2131230837; btnLogout = 2131230838; btnNextNumber = 2131230839; btnProfile = 2131230840; btnQuick1000 = 2131230841; btnQuick10000 = 2131230842; btnQuick2000 = 2131230843; btnQuick20000 = 2131230844; btnQuick3 = 2131230845; btnQuick5 = 2131230846; btnQuick500 = 2131230847; btnQuick5000 = 2131230848; btnRegister = 2131230849; btnRules = 2131230850; btnSecondRow = 2131230851; btnSendChat = 2131230852; btnSendChatDialog = 2131230853; btnShare = 2131230854; btnSoundIcon = 2131230855; btnStartGame = 2131230856; btnSubmit = 2131230857; btnSubmitUtr = 2131230858; btnSupport = 2131230859; btnThirdRow = 2131230860; btnTrophyIcon = 2131230861; btnWithdraw = 2131230862; btnWithdrawHistory = 2131230863; btn_later = 2131230864; btn_update = 2131230865; claimedPrizesContainer = 2131230883; emptyState = 2131230944; errorText = 2131230949; etAmount = 2131230950; etChatInput = 2131230951; etChatMessage = 2131230952; etInviteCode = 2131230953; etUpiId = 2131230954; etUtr = 2131230955; gridCalledNumbers = 2131230981; hostControls = 2131230992; ivQrCode = 2131231008; loginForm = 2131231021; loginPassword = 2131231022; loginPhone = 2131231023; progressBar = 2131231138; progressWinner = 2131231139; registerForm = 2131231145; registerName = 2131231146; registerPassword = 2131231147; registerPhone = 2131231148; rvChat = 2131231157; rvChatMessages = 2131231158; rvPlayers = 2131231159; rvRecentNumbers = 2131231160; rvRooms = 2131231161; rvTransactions = 2131231162; swipeRefresh = 2131231224; switchToLogin = 2131231225; switchToRegister = 2131231226; tabLayout = 2131231227; ticketView = 2131231258; tvAmount = 2131231275; tvAvatar = 2131231276; tvBalance = 2131231277; tvCalledCount = 2131231278; tvClaimedPrizes = 2131231279; tvCurrentNumber = 2131231280; tvDate = 2131231281; tvEntryFee = 2131231282; tvError = 2131231283; tvGameStatus = 2131231284; tvGameTime = 2131231285; tvIcon = 2131231286; tvMessage = 2131231287; tvPayee = 2131231288; tvPhone = 2131231289; tvPlayerCount = 2131231290; tvPlayerHost = 2131231291; tvPlayerInitials = 2131231292; tvPlayerName = 2131231293; tvPrizePool = 2131231294; tvRoomCode = 2131231295; tvStatus = 2131231296; tvTimerOverlay = 2131231297; tvType = 2131231298; tvUpiId = 2131231299; tvUserName = 2131231300; tvWinnerClaim = 2131231301; tvWinnerName = 2131231302; tvWinnerRedirect = 2131231303; }
    }

    public static final class layout {
        public static int activity_add_money;
        public static int activity_auth;
        public static int activity_deposit_qr;
        public static int activity_lobby;
        public static int activity_profile;
        public static int activity_room;
        public static int activity_splash;
        public static int activity_wallet;
        public static int activity_withdraw;
        public static int dialog_chat;
        public static int dialog_invite_code;
        public static int dialog_leaderboard;
        public static int dialog_update;
        public static int dialog_winner;
        public static int item_chat;
        public static int item_player;
        public static int item_room;
        public static int item_transaction;
        private layout() {}
        static { activity_add_money = 2131427356; activity_auth = 2131427357; activity_deposit_qr = 2131427358; activity_lobby = 2131427359; activity_profile = 2131427360; activity_room = 2131427361; activity_splash = 2131427362; activity_wallet = 2131427363; activity_withdraw = 2131427364; dialog_chat = 2131427381; dialog_invite_code = 2131427382; dialog_leaderboard = 2131427383; dialog_update = 2131427384; dialog_winner = 2131427385; item_chat = 2131427388; item_player = 2131427389; item_room = 2131427390; item_transaction = 2131427391; }
    }

    public static final class string {
        public static int add_money;
        public static int amount;
        public static int app_name;
        public static int balance;
        public static int called_numbers;
        public static int cancel;
        public static int chat;
        public static int claim;
        public static int corners;
        public static int create_room;
        public static int current_number;
        public static int deposit_success;
        public static int dont_have_account;
        public static int entry_fee;
        public static int error;
        public static int first_row;
        public static int full_housie;
        public static int full_name;
        public static int game_completed;
        public static int game_running;
        public static int game_starting;
        public static int game_title;
        public static int game_waiting;
        public static int have_account;
        public static int join_room;
        public static int loading;
        public static int lobby_title;
        public static int login;
        public static int login_subtitle;
        public static int logout;
        public static int logout_confirm;
        public static int max_players;
        public static int no_rooms;
        public static int ok;
        public static int password;
        public static int phone_number;
        public static int players;
        public static int prize_pool;
        public static int profile;
        public static int quick_3;
        public static int quick_5;
        public static int register;
        public static int register_subtitle;
        public static int retry;
        public static int room_code;
        public static int rupee_symbol;
        public static int second_row;
        public static int send;
        public static int submit;
        public static int third_row;
        public static int transaction_history;
        public static int type_message;
        public static int wallet;
        public static int withdraw;
        public static int withdraw_success;
        public static int your_ticket;
        private string() {}
        static { add_money = 2131623963; amount = 2131623964; app_name = 2131623966; balance = 2131623968; called_numbers = 2131623982; cancel = 2131623983; chat = 2131623987; claim = 2131623988; corners = 2131623990; create_room = 2131623991; current_number = 2131623992; deposit_success = 2131623993; dont_have_account = 2131623994; entry_fee = 2131623995; error = 2131623996; first_row = 2131624002; full_housie = 2131624003; full_name = 2131624004; game_completed = 2131624005; game_running = 2131624006; game_starting = 2131624007; game_title = 2131624008; game_waiting = 2131624009; have_account = 2131624010; join_room = 2131624014; loading = 2131624015; lobby_title = 2131624016; login = 2131624017; login_subtitle = 2131624018; logout = 2131624019; logout_confirm = 2131624020; max_players = 2131624059; no_rooms = 2131624122; ok = 2131624123; password = 2131624124; phone_number = 2131624130; players = 2131624131; prize_pool = 2131624132; profile = 2131624133; quick_3 = 2131624134; quick_5 = 2131624135; register = 2131624136; register_subtitle = 2131624137; retry = 2131624138; room_code = 2131624139; rupee_symbol = 2131624140; second_row = 2131624145; send = 2131624146; submit = 2131624150; third_row = 2131624151; transaction_history = 2131624152; type_message = 2131624153; wallet = 2131624154; withdraw = 2131624155; withdraw_success = 2131624156; your_ticket = 2131624157; }
    }

    public static final class style {
        public static int AccentButton;
        public static int CardStyle;
        public static int ClaimButton;
        public static int CoralButton;
        public static int GoldenButton;
        public static int InputField;
        public static int OutlinedButton;
        public static int PrimaryButton;
        public static int SubtitleText;
        public static int Theme_Galretor;
        public static int Theme_Galretor_Splash;
        public static int TitleText;
        private style() {}
        static { AccentButton = 2131689472; CardStyle = 2131689760; ClaimButton = 2131689764; CoralButton = 2131689765; GoldenButton = 2131689766; InputField = 2131689767; OutlinedButton = 2131689788; PrimaryButton = 2131689803; SubtitleText = 2131689883; Theme_Galretor = 2131690106; Theme_Galretor_Splash = 2131690107; TitleText = 2131690222; }
    }
}
