// Stand-in for the maker's app framework (not available): the sign-in hook an app hands to BaseApplication.
package com.vellenia.net;

public interface NetInterface {

    interface IRelogin {
        void relgoinBefor();
    }
}
