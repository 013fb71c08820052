/*
 * Carries an auth code to doServerLogin so onClientSuccess can run the network login off the main
 * thread.
 */
package com.garlerix.sound.record.wxapi;

class WeiXinManager$2 implements Runnable 
{
    public final WeiXinManager manager;

    public final String code;

    public WeiXinManager$2(WeiXinManager weiXinManager, String str)
    {
        this.manager = weiXinManager;
        this.code = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.manager.doServerLogin(this.code);
    }
}
