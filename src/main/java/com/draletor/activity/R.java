package com.draletor.activity;

public final class R {
    public static final class array {
        public static final int locale_long = 2131230720;
        public static final int locale_short = 2131230721;
    }
    public static final class attr {
        public static final int proxyView = 2130771968;
    }
    public static final class color {
        public static final int dark_yellow = 2130968581;
        public static final int pressed_orange = 2130968576;
        public static final int text_green = 2130968578;
        public static final int text_red = 2130968579;
        public static final int transparent = 2130968582;
        public static final int unpressed_gray = 2130968577;
        public static final int yellow = 2130968580;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }
    public static final class drawable {
        public static final int bg = 2130837504;
        public static final int bg_main = 2130837505;
        public static final int bg_post_locate_instructions = 2130837506;
        public static final int bg_section = 2130837507;
        public static final int bg_section_bitmap = 2130837508;
        public static final int bottom = 2130837509;
        public static final int button = 2130837510;
        public static final int cancel = 2130837511;
        public static final int car_icon = 2130837512;
        public static final int favorite = 2130837513;
        public static final int header_bg = 2130837514;
        public static final int ic_arrow_left = 2130837515;
        public static final int ic_building = 2130837516;
        public static final int ic_clock = 2130837517;
        public static final int ic_gear = 2130837518;
        public static final int ic_launcher = 2130837519;
        public static final int ic_planet = 2130837520;
        public static final int info = 2130837521;
        public static final int left_arrow_small = 2130837522;
        public static final int main_btn_clickable = 2130837523;
        public static final int main_button = 2130837524;
        public static final int main_button_pressed = 2130837525;
        public static final int map_car = 2130837526;
        public static final int map_location_pin = 2130837527;
        public static final int marker_client = 2130837528;
        public static final int mylocation_button = 2130837529;
        public static final int price_row_bg_selector = 2130837530;
        public static final int recycle = 2130837531;
        public static final int right_arrow_small = 2130837532;
        public static final int separator_view_gradient = 2130837533;
        public static final int share = 2130837534;
        public static final int share_btn_custom = 2130837535;
        public static final int sms = 2130837536;
    }
    public static final class id {
        public static final int RelativeLayout1 = 2131361804;
        public static final int TextView05 = 2131361885;
        public static final int addressFromFragment = 2131361815;
        public static final int addressToFragment = 2131361817;
        public static final int btnActiveDrivers = 2131361893;
        public static final int btnAddressMap = 2131361793;
        public static final int btnCheckCode = 2131361865;
        public static final int btnConfirmNumber = 2131361826;
        public static final int btnContactsBack = 2131361803;
        public static final int btnHistory = 2131361850;
        public static final int btnHistoryBack = 2131361839;
        public static final int btnHistoryRemoveAll = 2131361840;
        public static final int btnInfoOk = 2131361847;
        public static final int btnMainButton = 2131361852;
        public static final int btnMainDevelopersContact = 2131361854;
        public static final int btnMainShare = 2131361853;
        public static final int btnManuallyEnter = 2131361921;
        public static final int btnMap = 2131361917;
        public static final int btnMinimize = 2131361918;
        public static final int btnMyLocation = 2131361799;
        public static final int btnNumberDialogNo = 2131361829;
        public static final int btnNumberDialogOk = 2131361828;
        public static final int btnOk = 2131361800;
        public static final int btnOrderBack = 2131361810;
        public static final int btnOrderFromHistory = 2131361814;
        public static final int btnOrderToHistory = 2131361816;
        public static final int btnPriceListBack = 2131361868;
        public static final int btnPriceListDriverNoPhoto = 2131361875;
        public static final int btnRatingBack = 2131361882;
        public static final int btnRequestProposal = 2131361820;
        public static final int btnSendEmail = 2131361809;
        public static final int btnSendMsg = 2131361821;
        public static final int btnSendPhone = 2131361861;
        public static final int btnSendSms = 2131361808;
        public static final int btnSettings = 2131361851;
        public static final int btnSettingsBack = 2131361887;
        public static final int btnSettingsContacts = 2131361895;
        public static final int btnSettingsLanguage = 2131361894;
        public static final int btnSettingsSaveSettings = 2131361899;
        public static final int cbCheckAll = 2131361806;
        public static final int editBuilding = 2131361794;
        public static final int editCode = 2131361864;
        public static final int editComment = 2131361886;
        public static final int editFilter = 2131361805;
        public static final int editNote = 2131361818;
        public static final int editPhone = 2131361860;
        public static final int editPorch = 2131361795;
        public static final int editPorchTo = 2131361819;
        public static final int editStreet = 2131361792;
        public static final int etConfirmationCode = 2131361827;
        public static final int etMsgText = 2131361822;
        public static final int etNumber = 2131361825;
        public static final int etRefCode = 2131361898;
        public static final int etSettingsNumber = 2131361896;
        public static final int etSettingsServer = 2131361892;
        public static final int horizontalScrollView1 = 2131361831;
        public static final int ivHistoryAdapterFavorite = 2131361845;
        public static final int ivInfoCarPhoto = 2131361832;
        public static final int ivInfoDocumetsPhoto = 2131361835;
        public static final int ivInfoDriverPhoto = 2131361833;
        public static final int ivInfoNumberPhoto = 2131361834;
        public static final int ivPriceListDriverPhoto = 2131361876;
        public static final int ivPriceListInfo = 2131361881;
        public static final int ivStatusDriverPhoto = 2131361903;
        public static final int ivStatusInfo = 2131361909;
        public static final int layoutBlock = 2131361867;
        public static final int layoutCode = 2131361863;
        public static final int layoutOperator = 2131361883;
        public static final int layoutPhone = 2131361859;
        public static final int layoutPricesProgress = 2131361870;
        public static final int lblAddress = 2131361802;
        public static final int lblAddressFrom = 2131361914;
        public static final int lblAddressTo = 2131361915;
        public static final int lblCity = 2131361811;
        public static final int lblCodeNumTry = 2131361866;
        public static final int lblDateCreate = 2131361913;
        public static final int lblDateSupply = 2131361912;
        public static final int lblDriverCount = 2131361813;
        public static final int lblMessage = 2131361920;
        public static final int lblNote = 2131361916;
        public static final int lblPhoneNumTry = 2131361862;
        public static final int lblStatusOrder = 2131361911;
        public static final int lblStatusTextToCancel = 2131361902;
        public static final int llPriceRow = 2131361874;
        public static final int llRefCode = 2131361897;
        public static final int lsContacts = 2131361807;
        public static final int lsPrice = 2131361873;
        public static final int lvHistory = 2131361841;
        public static final int lvMesssages = 2131361823;
        public static final int map = 2131361797;
        public static final int map_location_pin = 2131361801;
        public static final int progressBar1 = 2131361871;
        public static final int progressBar2 = 2131361919;
        public static final int ratingDriver = 2131361884;
        public static final int rootLayout = 2131361796;
        public static final int scrollView1 = 2131361812;
        public static final int spSettingsArea = 2131361890;
        public static final int spSettingsCity = 2131361891;
        public static final int spSettingsCountry = 2131361889;
        public static final int tvCancelOrder = 2131361869;
        public static final int tvDriversCount = 2131361872;
        public static final int tvHistoryAdapterAddressFrom = 2131361843;
        public static final int tvHistoryAdapterAddressTo = 2131361844;
        public static final int tvHistoryAdapterDateCreate = 2131361842;
        public static final int tvInfoCarDescription = 2131361830;
        public static final int tvInfoComingOn = 2131361848;
        public static final int tvInfoNumOrders = 2131361838;
        public static final int tvInfoNumberCar = 2131361836;
        public static final int tvInfoPrice = 2131361849;
        public static final int tvInfoRating = 2131361837;
        public static final int tvMainButton = 2131361856;
        public static final int tvMessagesCount = 2131361855;
        public static final int tvMsgDate = 2131361857;
        public static final int tvMsgText = 2131361858;
        public static final int tvPriceListCarDescription = 2131361877;
        public static final int tvPriceListComingOn = 2131361880;
        public static final int tvPriceListPrice = 2131361878;
        public static final int tvPriceListRatinText = 2131361824;
        public static final int tvPriceListRating = 2131361879;
        public static final int tvSettingsVersion = 2131361888;
        public static final int tvStatusBack = 2131361900;
        public static final int tvStatusCancelOrder = 2131361901;
        public static final int tvStatusCarDescription = 2131361904;
        public static final int tvStatusComingOn = 2131361908;
        public static final int tvStatusDriverTel = 2131361910;
        public static final int tvStatusListRatinText = 2131361906;
        public static final int tvStatusPrice = 2131361905;
        public static final int tvStatusRating = 2131361907;
        public static final int view1 = 2131361846;
        public static final int zoomControls = 2131361798;
    }
    public static final class integer {
        public static final int max_address_field_length = 2131099648;
        public static final int max_building_field_length = 2131099649;
        public static final int max_porch_field_length = 2131099650;
    }
    public static final class layout {
        public static final int address_edit_fragment = 2130903040;
        public static final int address_map_activity = 2130903041;
        public static final int autocomplite_dropdown_row = 2130903042;
        public static final int contact_list_activity = 2130903043;
        public static final int create_order_activity = 2130903044;
        public static final int developer_messages_activity = 2130903045;
        public static final int dialog_edit_number = 2130903046;
        public static final int driver_info_activity = 2130903047;
        public static final int drivers_map_activity = 2130903048;
        public static final int history_activity = 2130903049;
        public static final int history_address_row = 2130903050;
        public static final int info_dialog = 2130903051;
        public static final int main_activity = 2130903052;
        public static final int message_row = 2130903053;
        public static final int order_map_activity = 2130903054;
        public static final int phone_verify_activity = 2130903055;
        public static final int price_list_activity = 2130903056;
        public static final int price_row = 2130903057;
        public static final int rating_activity = 2130903058;
        public static final int settings_activity = 2130903059;
        public static final int simple_dropdown_item_1line = 2130903060;
        public static final int status_order_activity = 2130903061;
        public static final int wait_gps_dialog = 2130903062;
    }
    public static final class string {
        public static final int active_drivers = 2131165348;
        public static final int active_drivers_format = 2131165344;
        public static final int address_from = 2131165206;
        public static final int address_to = 2131165207;
        public static final int after_text = 2131165190;
        public static final int app_name = 2131165184;
        public static final int back = 2131165205;
        public static final int bigFrunk = 2131165219;
        public static final int btn_no = 2131165186;
        public static final int btn_ok = 2131165185;
        public static final int building = 2131165209;
        public static final int building_short = 2131165293;
        public static final int call = 2131165340;
        public static final int can_cancel_order = 2131165333;
        public static final int can_not_cancel_order = 2131165334;
        public static final int cancel = 2131165321;
        public static final int cancel_order = 2131165332;
        public static final int cancel_order_question = 2131165336;
        public static final int car_number = 2131165271;
        public static final int change_language = 2131165243;
        public static final int change_language_msg = 2131165249;
        public static final int childSeat = 2131165220;
        public static final int choose_your_city = 2131165276;
        public static final int city_not_service = 2131165278;
        public static final int close = 2131165305;
        public static final int completed_orders = 2131165299;
        public static final int confirm_your_number_text = 2131165197;
        public static final int confirmation_code = 2131165241;
        public static final int confirmation_sent = 2131165198;
        public static final int connection_error = 2131165275;
        public static final int contacts = 2131165244;
        public static final int contacts_list = 2131165246;
        public static final int create_order = 2131165213;
        public static final int create_order_banned = 2131165214;
        public static final int create_order_error = 2131165323;
        public static final int creditCard = 2131165221;
        public static final int current_language_format = 2131165242;
        public static final int date_create_ = 2131165329;
        public static final int date_supply_ = 2131165225;
        public static final int date_supply_with_after_text = 2131165224;
        public static final int determine_your_location = 2131165272;
        public static final int developers_msg = 2131165247;
        public static final int distribution = 2131165215;
        public static final int distribution_title = 2131165217;
        public static final int driver_tel_text = 2131165210;
        public static final int drivers_current_text = 2131165346;
        public static final int drivers_need_text = 2131165345;
        public static final int eCarArrived = 2131165264;
        public static final int eDrivenCustomer = 2131165267;
        public static final int eDriverLate = 2131165270;
        public static final int eInformedCustomer = 2131165266;
        public static final int eNewOrder = 2131165262;
        public static final int eNone = 2131165261;
        public static final int eOrderCanceled = 2131165269;
        public static final int eOrderExecuted = 2131165268;
        public static final int eUnknown = 2131165260;
        public static final int eWaitingCustomer = 2131165265;
        public static final int eWentToCustomer = 2131165263;
        public static final int email_message = 2131165342;
        public static final int email_subject = 2131165343;
        public static final int empty_confirmation = 2131165196;
        public static final int enter_address_from = 2131165284;
        public static final int enter_building_from = 2131165285;
        public static final int enter_building_to = 2131165286;
        public static final int enter_server = 2131165283;
        public static final int enter_tel_number = 2131165282;
        public static final int evaluate = 2131165309;
        public static final int favorite = 2131165292;
        public static final int feedback = 2131165216;
        public static final int find_car = 2131165191;
        public static final int from = 2131165306;
        public static final int get_area_list = 2131165255;
        public static final int get_area_list_error = 2131165258;
        public static final int get_city_list = 2131165256;
        public static final int get_city_list_error = 2131165259;
        public static final int get_country_list = 2131165254;
        public static final int get_country_list_error = 2131165257;
        public static final int go_to_main = 2131165335;
        public static final int history_is_empty = 2131165303;
        public static final int history_orders = 2131165195;
        public static final int info = 2131165330;
        public static final int info_about_driver = 2131165347;
        public static final int invalid_code = 2131165199;
        public static final int leave_feedback = 2131165304;
        public static final int limit_favorite_message_format = 2131165295;
        public static final int manually_enter = 2131165279;
        public static final int map = 2131165212;
        public static final int me = 2131165187;
        public static final int min_text = 2131165189;
        public static final int minimize = 2131165325;
        public static final int my_addresses = 2131165288;
        public static final int nonCash = 2131165222;
        public static final int note = 2131165287;
        public static final int ok = 2131165322;
        public static final int optional_hint = 2131165236;
        public static final int our_contacts = 2131165245;
        public static final int pets = 2131165223;
        public static final int porch = 2131165211;
        public static final int porch_short = 2131165294;
        public static final int position_on_map = 2131165281;
        public static final int post_locate_map_instructions = 2131165280;
        public static final int price_ = 2131165327;
        public static final int prices_progress_text = 2131165253;
        public static final int prices_title = 2131165251;
        public static final int proceed = 2131165320;
        public static final int rate_driver = 2131165314;
        public static final int rate_operator = 2131165313;
        public static final int rate_sys = 2131165312;
        public static final int rate_taxis = 2131165311;
        public static final int rating = 2131165328;
        public static final int rating_message_1 = 2131165308;
        public static final int rating_title = 2131165204;
        public static final int ref_code = 2131165226;
        public static final int registration_info_msg = 2131165250;
        public static final int remove_from_favorite = 2131165297;
        public static final int remove_history_all = 2131165302;
        public static final int remove_history_item = 2131165301;
        public static final int repeat_order = 2131165298;
        public static final int request_proposal = 2131165218;
        public static final int request_proposal_error = 2131165324;
        public static final int search_text = 2131165252;
        public static final int sec_text = 2131165192;
        public static final int select_language = 2131165248;
        public static final int select_one_offer = 2131165318;
        public static final int selected_driver_question_format = 2131165317;
        public static final int send = 2131165339;
        public static final int send_email = 2131165338;
        public static final int send_sms = 2131165337;
        public static final int services_connection_error = 2131165273;
        public static final int services_fault = 2131165274;
        public static final int set_device_order_error = 2131165319;
        public static final int settings = 2131165203;
        public static final int settings_area = 2131165228;
        public static final int settings_city = 2131165229;
        public static final int settings_confirm_number = 2131165240;
        public static final int settings_country = 2131165227;
        public static final int settings_pswd_confirmed = 2131165238;
        public static final int settings_pswd_unconfirmed = 2131165239;
        public static final int settings_server = 2131165230;
        public static final int settings_set_tel_number = 2131165233;
        public static final int settings_sign_up = 2131165231;
        public static final int settings_tel_number_btn = 2131165234;
        public static final int settings_tel_number_hint = 2131165235;
        public static final int settings_tel_number_text = 2131165232;
        public static final int settings_tel_number_undefined = 2131165237;
        public static final int share_btn_text = 2131165200;
        public static final int share_msg = 2131165202;
        public static final int share_title = 2131165201;
        public static final int sms_message = 2131165341;
        public static final int status_order = 2131165326;
        public static final int street = 2131165208;
        public static final int taxi_car_ = 2131165331;
        public static final int temp_string = 2131165188;
        public static final int text_gps_alert_message = 2131165291;
        public static final int text_gps_alert_title = 2131165290;
        public static final int to = 2131165307;
        public static final int to_favorite = 2131165296;
        public static final int wait = 2131165193;
        public static final int wait_determine_your_location = 2131165289;
        public static final int wait_streets_uploading = 2131165194;
        public static final int write_review = 2131165300;
        public static final int you_are_banned = 2131165277;
        public static final int your_review = 2131165310;
        public static final int your_review_add = 2131165315;
        public static final int your_review_not_add = 2131165316;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppThemeLight = 2131296259;
        public static final int CustomAlertDialogStyle = 2131296261;
        public static final int CustomButton = 2131296257;
        public static final int CustomDialog = 2131296260;
        public static final int CustomListView = 2131296258;
    }
    public static final class styleable {
        /** Attributes that can be used with a ProxyCheckedLinearLayout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ProxyCheckedLinearLayout_proxyView com.draletor.activity:proxyView}</code></td><td></td></tr>
           </table>
           @see #ProxyCheckedLinearLayout_proxyView
        */
        public static final int[] ProxyCheckedLinearLayout = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.draletor.activity.R.attr#proxyView}
          attribute's value can be found in the {@link #ProxyCheckedLinearLayout} array.


          <p>Use with {@link android.content.res.TypedArray#getResourceId TypedArray.getResourceId},
          {@link android.content.res.TypedArray#getDrawable TypedArray.getDrawable},
          {@link android.content.res.TypedArray#getColor TypedArray.getColor}, etc.</p>

          @attr ref com.draletor.activity.R.styleable#ProxyCheckedLinearLayout_proxyView
        */
        public static final int ProxyCheckedLinearLayout_proxyView = 0;
    }
}
