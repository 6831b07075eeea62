package unnamed;

/**
 * 一个 Wi-Fi 网络（列表项）的数据接口，由 bean.WifiImpl 实现。
 */
public interface IWifi {

    /**
     * Setter of the value state() returns; the two share a name.
     */
    void state(String state);

    String state();

    String capabilities();

    /** 与同一网络的另一条扫描结果合并，返回合并后的对象 */
    IWifi merge(IWifi another);

    int level();

    String name();

    boolean isConnected();

    boolean isEncrypt();

    boolean isSaved();

    String SSID();

    String encryption();

    String description();

    String ip();

    String description2();
}
