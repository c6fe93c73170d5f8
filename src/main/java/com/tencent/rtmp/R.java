package com.tencent.rtmp;

/**
 * The player library's resource ids.
 */
public final class R {
  public static final class string {
    public static final int N_A;

    public static final int TrackType_audio;

    public static final int TrackType_metadata;

    public static final int TrackType_subtitle;

    public static final int TrackType_timedtext;

    public static final int TrackType_unknown;

    public static final int TrackType_video;

    public static final int VideoView_ar_16_9_fit_parent;

    public static final int VideoView_ar_4_3_fit_parent;

    public static final int VideoView_ar_aspect_fill_parent;

    public static final int VideoView_ar_aspect_fit_parent;

    public static final int VideoView_ar_aspect_wrap_content;

    public static final int VideoView_ar_match_parent;

    public static final int VideoView_error_button;

    public static final int VideoView_error_text_invalid_progressive_playback;

    public static final int VideoView_error_text_unknown;

    public static final int VideoView_player_AndroidMediaPlayer;

    public static final int VideoView_player_IjkExoMediaPlayer;

    public static final int VideoView_player_IjkMediaPlayer;

    public static final int VideoView_player_none;

    public static final int VideoView_render_none;

    public static final int VideoView_render_surface_view;

    public static final int VideoView_render_texture_view;

    public static final int a_cache;

    public static final int app_name;

    public static final int bit_rate;

    public static final int close;

    public static final int exit;

    public static final int fps;

    public static final int load_cost;

    public static final int media_information;

    public static final int mi__selected_audio_track;

    public static final int mi__selected_subtitle_track;

    public static final int mi__selected_video_track;

    public static final int mi_bit_rate;

    public static final int mi_channels;

    public static final int mi_codec;

    public static final int mi_frame_rate;

    public static final int mi_language;

    public static final int mi_length;

    public static final int mi_media;

    public static final int mi_pixel_format;

    public static final int mi_player;

    public static final int mi_profile_level;

    public static final int mi_resolution;

    public static final int mi_sample_rate;

    public static final int mi_stream_fmt1;

    public static final int mi_type;

    public static final int recent;

    public static final int sample;

    public static final int seek_cost;

    public static final int seek_load_cost;

    public static final int settings;

    public static final int show_info;

    public static final int tcp_speed;

    public static final int toggle_player;

    public static final int toggle_ratio;

    public static final int toggle_render;

    public static final int tracks;

    public static final int v_cache;

    public static final int vdec;

    static {
      app_name = 2131427391;
      TrackType_unknown = 2131427333;
      TrackType_video = 2131427334;
      TrackType_audio = 2131427329;
      TrackType_subtitle = 2131427331;
      TrackType_timedtext = 2131427332;
      TrackType_metadata = 2131427330;
      seek_cost = 2131427449;
      load_cost = 2131427411;
      seek_load_cost = 2131427450;
      tcp_speed = 2131427476;
      bit_rate = 2131427393;
      fps = 2131427407;
      v_cache = 2131427481;
      a_cache = 2131427351;
      vdec = 2131427482;
      VideoView_error_text_unknown = 2131427343;
      VideoView_error_text_invalid_progressive_playback = 2131427342;
      VideoView_error_button = 2131427341;
      VideoView_ar_match_parent = 2131427340;
      VideoView_ar_16_9_fit_parent = 2131427335;
      VideoView_ar_4_3_fit_parent = 2131427336;
      VideoView_ar_aspect_fit_parent = 2131427338;
      VideoView_ar_aspect_fill_parent = 2131427337;
      VideoView_ar_aspect_wrap_content = 2131427339;
      VideoView_render_none = 2131427348;
      VideoView_render_surface_view = 2131427349;
      VideoView_render_texture_view = 2131427350;
      VideoView_player_none = 2131427347;
      VideoView_player_AndroidMediaPlayer = 2131427344;
      VideoView_player_IjkMediaPlayer = 2131427346;
      VideoView_player_IjkExoMediaPlayer = 2131427345;
      N_A = 2131427328;
      toggle_ratio = 2131427478;
      toggle_player = 2131427477;
      toggle_render = 2131427479;
      tracks = 2131427480;
      show_info = 2131427453;
      exit = 2131427406;
      recent = 2131427435;
      sample = 2131427436;
      settings = 2131427452;
      close = 2131427397;
      mi_media = 2131427422;
      mi_length = 2131427421;
      mi_player = 2131427424;
      mi_type = 2131427429;
      mi_codec = 2131427418;
      mi_bit_rate = 2131427416;
      mi_resolution = 2131427426;
      mi_frame_rate = 2131427419;
      mi_pixel_format = 2131427423;
      mi_channels = 2131427417;
      mi_sample_rate = 2131427427;
      mi_stream_fmt1 = 2131427428;
      mi_language = 2131427420;
      mi_profile_level = 2131427425;
      mi__selected_video_track = 2131427415;
      mi__selected_audio_track = 2131427413;
      mi__selected_subtitle_track = 2131427414;
      media_information = 2131427412;
    }
  }
}
