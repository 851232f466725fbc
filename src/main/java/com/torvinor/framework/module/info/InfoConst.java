/*
 * Operation names for the info module, each prefixed with "info_", covering environment, device
 * id, language, game version, channel id and game parameters.
 */
package com.torvinor.framework.module.info;

public interface InfoConst {

    String SET_ENV = "info_set_env";

    String SET_DEVICE_ID = "info_set_device_id";

    String GET_DEVICE_ID = "info_get_device_id";

    String SET_LANGUAGE = "info_set_language";

    String SET_GAME_VERSION = "info_set_game_version";

    String GET_CHANNEL_ID = "info_get_channel_id";

    String SET_GAME_PARAMS = "info_set_game_parameters";


}
