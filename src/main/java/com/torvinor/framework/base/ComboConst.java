/*
 * String identifiers shared across the framework, grouped into module names, top-level function
 * names and per-module function names. FuncName values carry a module-style prefix such as
 * "login_" or "all_". The ModuleCallFuncName values are bare, so their meaning depends on the
 * module they are sent to.
 */
package com.torvinor.framework.base;

public interface ComboConst {
    public interface ModuleName {
        public static final String LAUNCH = "launch";
        public static final String LOGIN = "login";
        public static final String INFO = "info";
        public static final String PUSH = "push";
        public static final String NOTICE = "notice";
        public static final String WEB = "web";
    }

    public interface FuncName{
        public static final String CREATE_ROLE = "login_create_role";
        public static final String ENTER_GAME = "login_enter_game";
        public static final String LEVEL_UP = "login_level_up";
        /**
         * SET_ENV here is "all_set_env", distinct from ALL.SET_ENV ("set_env") and
         * InfoConst.SET_ENV ("info_set_env"); the three values are not interchangeable.
         */
        public static final String SET_ENV = "all_set_env";
        public static final String SET_LANGUAGE = "all_set_language";
    }

    /**
     * Push.ENTER_GAME and Notice.ENTER_GAME are both "enter_game", so a receiver can only tell
     * them apart by which module the call is routed to.
     */
    public interface ModuleCallFuncName{
        public interface Login{
            public static final String GET_STRING = "get_string";
            public static final String HAS_LOGIN_INFO = "has_login_info";
            public static final String GET_ROLE_ID = "get_role_id";
            public static final String GET_OPEN_ID = "get_open_id";
            public static final String GET_COMBO_TOKEN = "get_combo_token";
            public static final String GET_REGION = "get_region";
            public static final String GET_ICON_PATH = "get_icon_path";

        }

        public interface Push{
            public static final String SET_ALIAS_TYPE = "set_alias_type";
            public static final String ENTER_GAME = "enter_game";
        }

        public interface Notice{
            public static final String ENTER_GAME = "enter_game";
            public static final String LOGOUT = "logout";
            public static final String LEVEL_UP = "level_up";
            public static final String SET_URLS = "set_urls";
            public static final String SET_SERVER_ID = "set_server_id";
            public static final String SET_GAME_CONFIG = "set_game_config";
        }

        public interface ALL{
            public static final String SET_ENV = "set_env";
        }

    }

    public interface ModuleCallParamsKey{

    }


}
