package com.dalrevo.companion.widgets;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int drone_topview = 2131230883;

    public static final int ic_compass = 2131230894;

    public static final int ic_compass_north = 2131230895;

    public static final int ic_drone = 2131230896;

    public static final int ic_home_location = 2131230897;

    public static final int ic_map_layers = 2131230909;

    public static final int ic_map_user_location = 2131230915;

    public static final int ic_map_vehicle2 = 2131230917;

    public static final int ic_more_actions = 2131230928;

    public static final int ic_route_waypoint_label = 2131230938;

    public static final int ic_route_waypoint_label_selected = 2131230939;

    public static final int ic_waypoint = 2131230947;

    public static final int map_hybrid = 2131230966;

    public static final int map_normal = 2131230967;

    public static final int map_satellite = 2131230968;

    public static final int map_terraim = 2131230969;

    public static final int map_terrain = 2131230970;

    public static final int mission_route = 2131231001;

    public static final int navigation = 2131231039;

    private drawable() {
    }
  }

  public static final class string {
    public static final int off = 2131953537;

    public static final int open_project = 2131953604;

    public static final int record = 2131953635;

    public static final int restart_recording = 2131953638;

    public static final int stream_action_cancel = 2131953749;

    public static final int stream_action_connecting = 2131953750;

    public static final int stream_action_retry = 2131953751;

    public static final int stream_action_start = 2131953752;

    public static final int stream_action_stop = 2131953753;

    public static final int stream_stat_bitrate = 2131953808;

    public static final int stream_stat_dropped = 2131953809;

    public static final int stream_stat_fps = 2131953810;

    public static final int stream_stat_quality = 2131953811;

    public static final int stream_state_connecting = 2131953812;

    public static final int stream_state_error = 2131953813;

    public static final int stream_state_live = 2131953814;

    public static final int stream_state_offline = 2131953815;

    public static final int stream_state_reconnecting = 2131953816;

    public static final int stream_status_connection_warning = 2131953817;

    public static final int stream_status_offline = 2131953818;

    public static final int upload = 2131953883;

    private string() {
    }
  }
}
