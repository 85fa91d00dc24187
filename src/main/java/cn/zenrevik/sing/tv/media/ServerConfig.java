/*
 * Process-wide holder of three feature flags, created eagerly and reached through getInstance. P2P
 * use and the cached flag start true, permission starts false, and each setter changes the value
 * for all callers.
 */
package cn.zenrevik.sing.tv.media;

public class ServerConfig {
    private static ServerConfig INSTANCE= new ServerConfig();
    private boolean useP2P = true;//是否使用P2P
    private  boolean cached=true;//是否已缓存


    private boolean permitUse=false;//是否有权使用此功能

    /**
     * Private, so the static INSTANCE is the only object.
     */
    private ServerConfig() {

    }

    public static ServerConfig getInstance(){
        return INSTANCE;
    }

    public void setUseP2P(boolean useP2P) {
        this.useP2P = useP2P;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean getUseP2P() {
        return useP2P;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isPermitUse() {
        return permitUse;
    }

    public void setPermitUse(boolean permitUse) {
        this.permitUse = permitUse;
    }

    @Override
    public String toString() {
        return "ServerConfig{" +
                "mUseP2P=" + useP2P +
                ", mCached=" + cached +
                ", permitUse=" + permitUse +
                '}';
    }
}
