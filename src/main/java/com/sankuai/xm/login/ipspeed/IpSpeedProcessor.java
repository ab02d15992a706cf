/*
 * Runs connect-time tests against the LVS address list and keeps each address's result in the
 * shared IpSpeedConfig. A test starts after login success or when the network differs from the
 * last tested one. startSpeedTestByConfig applies the gating checks, stamps the config, and posts
 * runSpeedTest to the thread pool. runSpeedTest opens one link per address with this object as the
 * callback. linkAddressMap maps link ids back to addresses, and speedMap holds each pending
 * attempt's start snapshot; the connect callbacks join the two to compute, cap, save and report
 * the elapsed time, then close the link.
 */
package com.sankuai.xm.login.ipspeed;

import com.sankuai.xm.IMCore;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.TextHelper;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.extendwrapper.ThreadPoolWrapper;
import com.sankuai.xm.login.ImLogger;
import com.sankuai.xm.login.LoginState;
import com.sankuai.xm.login.manager.lvs.LvsServer;
import com.sankuai.xm.login.manager.lvs.LvsServerUtils;
import com.sankuai.xm.login.net.LinkCallback;
import com.sankuai.xm.login.net.LinkManager;
import com.sankuai.xm.login.net.mempool.heap.HeapBlock;
import com.sankuai.xm.network.setting.EnvType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures connect times to the LVS addresses and keeps the results in {@link IpSpeedConfig}.
 */
public class IpSpeedProcessor implements LinkCallback {

    /**
     * Test type gated by the flush interval; starting one also stamps the last flush time.
     */
    private static final int TEST_TYPE_CONFIG = 1;

    /**
     * Test type triggered by a network difference and gated by the net-switch flag.
     */
    private static final int TEST_TYPE_NET_SWITCH = 2;

    /**
     * Set by the first init call; later calls only log and return.
     */
    private volatile boolean initialized = false;

    /**
     * Environment given to init, kept next to the copy that init forwards to config.
     */
    private EnvType envType = EnvType.ENV_RELEASE;

    /**
     * Maps a LinkManager link id to the address being tested on it; every access synchronizes on
     * the map itself, and connect callbacks use it to resolve their link id.
     */
    private Map<Integer, LvsServer> linkAddressMap = new HashMap<>(10);

    /**
     * Pending attempts keyed by address, from onAddressStart until a result arrives or a new test
     * run clears them; guarded by synchronizing on the map.
     */
    private Map<LvsServer, SpeedRecord> speedMap = new HashMap<>();

    /**
     * Shared source of thresholds, enable flags, last-test stamps, current network and stored
     * speed results.
     */
    private IpSpeedConfig config = IpSpeedConfig.getInstance();

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile IpSpeedProcessor instance = null;

    static {
        com.meituan.android.paladin.b.a("a3d3178903482848b58e6e0501bba519");
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * constructing an instance.
     */
    public static IpSpeedProcessor getInstance() {
        if (instance == null) {
            synchronized (IpSpeedProcessor.class) {
                if (instance == null) {
                    instance = new IpSpeedProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call has any effect; the environment is stored here and also forwarded to
     * config.
     */
    public void init(EnvType envType) {
        if (initialized) {
            ImLogger.logInfo("IPSpeedProcessor::init repeat");
            return;
        }

        initialized = true;

        this.envType = envType;
        config.setEnvType(envType);
    }

    /**
     * Snapshot taken when an attempt starts; onAddressStop compares its network fields with the
     * current ones to drop results measured across a switch.
     */
    private class SpeedRecord {
        // time the connect attempt started
        private long timestamp = 0;
        // network type at the start of the attempt
        private int netType = -1;
        // network id at the start of the attempt
        private String host = "";

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setNetType(int netType) {
            this.netType = netType;
        }

        public int getNetType() {
            return netType;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }
    }

    /**
     * Records the start of an attempt, unless there is no network or an attempt for this address
     * is already pending.
     */
    public void onAddressStart(LvsServer address) {
        ImLogger.logWarning("IPSpeedProcessor::onAddressStart address:%s", address.toString());

        putSpeedRecord(address);
    }

    /**
     * A second stop for the same address finds no record and returns early, because the first stop
     * removed it.
     */
    public void onAddressStop(LvsServer address, boolean success) {
        ImLogger.logWarning("IPSpeedProcessor::onAddressStop address:%s result:%b", address.toString(), success);

        SpeedRecord record = getSpeedRecord(address);
        if (record == null) {
            ImLogger.logInfo("IPSpeedProcessor::onAddressStop getSpeedMap not found");
            return;
        }

        // Removed before the network check, so a discarded attempt cannot leave an entry that
        // blocks the next putSpeedRecord for this address.
        removeSpeedRecord(address);

        // a result measured across a network change or while no network is available is dropped
        if (isRecordNetChanged(record) || !isNetworkAvailable()) {
            ImLogger.logWarning("IPSpeedProcessor::onAddressStop isNetChanged last address:%s", address.toString());
            return;
        }

        // Only logged; a result from a non-idle state is still saved and reported.
        if (!LoginState.isIdle()) {
            ImLogger.logWarning("IPSpeedProcessor::onAddressStop not foreground address:%s", address.toString());
        }

        // failures count as the full timeout, and no result exceeds it
        long speed = 0;
        if (success) {
            speed = System.currentTimeMillis() - record.getTimestamp();
        } else {
            speed = 10000L;
        }

        // Example: start at 1000 ms and success reported at 13500 ms gives 12500, which is cut to
        // 10000, the same value a failure gets.
        if (speed > 10000L) {
            speed = 10000L;
        }

        // Saved first, then reported together with the network type and start time taken at the
        // attempt's start.
        saveSpeedResult(address, record, speed);
        SpeedReporter.reportSpeedTest(address, success, speed, record.getNetType(), record.getHost(), record.getTimestamp());
    }

    /**
     * Both checks run on the thread pool, config test first. If that test starts, it writes the
     * test time and the current network to config, and the net-switch check that follows reads
     * both.
     */
    public void onLoginSuccess() {
        postTask(new Runnable() {
            @Override
            public void run() {
                ImLogger.logInfo("IPSpeedProcessor::loginSuccessSpeedTest");
                startConfigSpeedTest();
                startNetSwitchSpeedTest();
            }
        });
    }

    /**
     * Starts a speed test if the configured flush interval has passed.
     */
    public void startConfigSpeedTest() {
        ImLogger.logInfo("IPSpeedProcessor::configFlushSpeedTest");
        startSpeedTestByConfig(TEST_TYPE_CONFIG);
    }

    /**
     * Starts a speed test if the network differs from the one of the last test.
     */
    public void startNetSwitchSpeedTest() {
        ImLogger.logInfo("IPSpeedProcessor::netSwitchSpeedTest");

        // Compares the network stored by the last started test with the current one.
        onNetSwitch(getLastIp(), getLastNetType(), getCurrentIp(), getCurrentNetType());
    }

    /**
     * A change means a different net type or network ids that differ as text.
     */
    private boolean isNetChanged(int netType1, String networkId1, int netType2, String networkId2) {
        if (netType1 != netType2) {
            return true;
        }

        if (!TextHelper.contentEquals(networkId1, networkId2)) {
            return true;
        }

        return false;
    }

    /**
     * A missing record counts as unchanged.
     */
    private boolean isRecordNetChanged(SpeedRecord record) {
        if (record == null) {
            return false;
        }

        return isNetChanged(record.getNetType(), record.getHost(), getCurrentNetType(), getCurrentIp());
    }

    /**
     * The switch event is reported before any gating, so it is reported even when no test follows.
     */
    public void onNetSwitch(String fromIP, int fromNet, String toIP, int toNet) {
        ImLogger.logWarning("IPSpeedProcessor::netSwitchSpeedTest fromIP:%s fromNet:%d toIP:%s toNet:%d", fromIP, fromNet, toIP, toNet);

        if (isNetChanged(fromNet, fromIP, toNet, toIP)) {
            SpeedReporter.reportNetSwitch(fromIP, fromNet, toIP, toNet, LoginState.isIdle());
            startSpeedTestByConfig(TEST_TYPE_NET_SWITCH);
        } else {
            ImLogger.logInfo("IPSpeedProcessor::netSwitchSpeedTest net not changed");
        }
    }

    /**
     * Checks run in order and stop at the first failure. Timestamps and the last network are
     * written only after every check passes, so a rejected trigger does not push back the next
     * allowed test. The frequency stamp is shared by both test types, while the flush stamp is
     * written only by config tests.
     */
    private void startSpeedTestByConfig(int testType) {
        if (!isNetworkAvailable()) {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig not network");
            return;
        }

        // Only logged; a non-idle state does not stop the test.
        if (!LoginState.isIdle()) {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig not foreground");
        }

        if (!isSpeedTestEnabled()) {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig not open");
            return;
        }

        if (!isAppOpen()) {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig not app open");
            return;
        }

        // The flush interval applies only to config tests.
        if (testType == TEST_TYPE_CONFIG && !isFlushTimeReached()) {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig not flush time");
            return;
        }

        if (testType == TEST_TYPE_NET_SWITCH && !isNetSwitchEnabled()) {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig not net switch open");
            return;
        }

        if (!isTestFrequencyAllowed()) {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig not test frequency");
            return;
        }

        // Stamps are written before posting, so a second trigger arriving before the posted test
        // runs fails the frequency check whenever a frequency is set.
        if (testType == TEST_TYPE_CONFIG) {
            saveFlushTime();
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig start config speed test");
        } else {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTestByConfig start net switch speed test");
        }
        recordTestTime();
        saveLastNet(getCurrentIp(), getCurrentNetType());

        postSpeedTest();
    }

    private boolean isNetworkAvailable() {
        // A status of 0 means no network; any other value counts as available.
        return PlatformHelperWrapper.getInstance().getNetworkStatus() != 0;
    }

    private void postSpeedTest() {
        postTask(new Runnable() {
            @Override
            public void run() {
                runSpeedTest();
            }
        });
    }

    /**
     * An empty address list returns before anything is cleared, so earlier records and links
     * remain. Otherwise pending records and the previous run's links are dropped first; late
     * callbacks from those links then find no address and are ignored. Exceptions are logged and
     * swallowed, so a throw mid-loop leaves the remaining addresses untested.
     */
    private void runSpeedTest() {
        try {
            ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTest");

            LinkManager.getInstance().prepare();
            List<LvsServer> addressList = LvsServerUtils.getInstance().getAddressList();
            if (CollectionUtils2.isEmpty(addressList)) {
                ImLogger.logInfo("IPSpeedProcessor::startIPSpeedTest addressList is empty");
                return;
            }
            clearSpeedRecords();
            closeAllLinks();
            printAddressList(addressList);
            for (LvsServer address : addressList) {
                testAddress(address);
            }
        } catch (Exception e) {
            ImLogger.logException(e, "IPSpeedProcessor::startIPSpeedTest");
        }
    }

    /**
     * The link is mapped and the start time recorded before connect. Callbacks can therefore
     * resolve the link, and the elapsed time covers the whole connect. The 10000 ms timeout equals
     * the cap that onAddressStop applies.
     */
    private void testAddress(LvsServer address) {
        if (address == null) {
            return;
        }

        int linkId = LinkManager.getInstance().createLink(true,this);
        putLinkAddress(linkId, address);
        noticeAddressStart(linkId, address);

        String host = LvsServerUtils.getIp(address);
        short port = address.getPort();
        LinkManager.getInstance().connect(linkId, host, port);
        LinkManager.getInstance().setTimeout(linkId, 10, 10000);
    }

    /**
     * Both success overloads and both failure overloads funnel into dealConnectResult.
     */
    @Override
    public void onConnectSuccess(int linkId, int ret) {
        dealConnectResult(linkId, true);
    }

    @Override
    public void onConnectSuccess(int linkId, HeapBlock block) {
        dealConnectResult(linkId, true);
    }

    @Override
    public void onConnectFailure(int linkId, int code, int lostMs) {
        dealConnectResult(linkId, false);
    }

    /**
     * Received data is ignored; only the connect outcome is measured.
     */
    @Override
    public void onReceive(int linkId, String ip, byte[] data, int lostMs, int net) {

    }

    @Override
    public void onConnectFailure(int linkId, int result) {
        dealConnectResult(linkId, false);
    }

    private void postTask(Runnable runnable) {
        ThreadPoolWrapper.getInstance().post(32, runnable);
    }

    private void putLinkAddress(int linkId, LvsServer address) {
        synchronized (linkAddressMap) {
            linkAddressMap.put(linkId, address);
        }
    }

    private boolean containsLink(int linkId) {
        synchronized (linkAddressMap) {
            return linkAddressMap.containsKey(linkId);
        }
    }

    /**
     * Unmaps first, then closes and releases the link outside the lock.
     */
    private void removeLink(int linkId) {
        synchronized (linkAddressMap) {
            linkAddressMap.remove(linkId);
        }

        LinkManager.getInstance().closeLink(linkId);
        LinkManager.getInstance().releaseLink(linkId);
    }

    /**
     * Snapshots and clears the map under the lock, then closes and releases each link outside it,
     * so LinkManager calls never run while holding linkAddressMap.
     */
    private void closeAllLinks() {
        Map<Integer, LvsServer> localLinkAddressMap = new HashMap<>();
        synchronized (linkAddressMap) {
            localLinkAddressMap.putAll(linkAddressMap);
            linkAddressMap.clear();
        }

        if (localLinkAddressMap.size() > 0) {
            ImLogger.logWarning("IPSpeedProcessor::clearLinkMapAndCloseConnection count:%d",
                    localLinkAddressMap.size());
            for (int linkId : localLinkAddressMap.keySet()) {
                ImLogger.logWarning("IPSpeedProcessor::clearLinkMapAndCloseConnection link id is %d", linkId);
                LinkManager.getInstance().closeLink(linkId);
                LinkManager.getInstance().releaseLink(linkId);
            }
        }
    }

    /**
     * Net type 0 stores no record, so the matching stop finds nothing and the result is dropped.
     * For a duplicate address, the first record and its start time are kept.
     */
    private void putSpeedRecord(LvsServer address) {
        int netType = getCurrentNetType();
        if (netType == 0) {
            ImLogger.logWarning("IPSpeedProcessor::putSpeedMap not network address:%s", address.toString());
            return;
        }

        synchronized (speedMap) {
            if (speedMap.containsKey(address)) {
                ImLogger.logWarning("IPSpeedProcessor::putSpeedMap contain address:%s", address.toString());
                return;
            }

            SpeedRecord record = new SpeedRecord();
            record.setTimestamp(System.currentTimeMillis());
            record.setHost(getCurrentIp());
            record.setNetType(netType);

            speedMap.put(address, record);
            ImLogger.logWarning("IPSpeedProcessor::putSpeedMap address:%s", address.toString());
        }
    }

    /**
     * Returns null when no attempt is pending for the address.
     */
    private SpeedRecord getSpeedRecord(LvsServer address) {
        synchronized (speedMap) {
            SpeedRecord record = speedMap.get(address);
            if (record == null) {
                ImLogger.logWarning("IPSpeedProcessor::getSpeedMap not found address:%s", address.toString());
            }
            return record;
        }
    }

    private void removeSpeedRecord(LvsServer address) {
        synchronized (speedMap) {
            speedMap.remove(address);
        }
    }

    private void clearSpeedRecords() {
        synchronized (speedMap) {
            speedMap.clear();
        }
    }

    /**
     * Skips the start when the link is no longer mapped, for example after a new run cleared the
     * map.
     */
    private void noticeAddressStart(int linkId, LvsServer address) {
        if (!containsLink(linkId)) {
            ImLogger.logInfo("IPSpeedProcessor::noticeAddressStart::  not found link id is " + linkId);
            return;
        }

        ImLogger.logInfo("IPSpeedProcessor::noticeAddressStart::  link id is " + linkId + ", address " + LvsServerUtils.getIp(address) + ", port " + address.getPort());

        onAddressStart(address);
    }

    /**
     * A link id with no mapped address, such as one cleared by a newer run, produces no result.
     */
    private void noticeAddressStop(int linkId, boolean result) {
        LvsServer address = null;
        synchronized (linkAddressMap) {
            address = linkAddressMap.get(linkId);
        }
        if (address == null) {
            ImLogger.logInfo("IPSpeedProcessor::noticeAddressStart::  not found link id is " + linkId);
            return;
        }

        ImLogger.logInfo("IPSpeedProcessor::noticeAddressStop::  link id is " + linkId + ", address " + LvsServerUtils.getIp(address) + ", port " + address.getPort() + ", result " + result);
        onAddressStop(address, result);
    }

    /**
     * If result handling throws, the exception is logged and removeLink is not reached for that
     * link.
     */
    private void dealConnectResult(int linkId, boolean result) {
        try {
            noticeAddressStop(linkId, result);
            removeLink(linkId);
        } catch (Exception e) {
            ImLogger.logException(e, "IPSpeedProcessor::dealConnectResult");
        }
    }

    /**
     * Returns the tested addresses ordered by their stored speed values, fastest first.
     * An empty list is returned on error.
     */
    public List<LvsServer> getSortedAddressList() {
        // Any exception, including one from reading the map, is logged and yields an empty list.
        try {
            Map<LvsServer, Long> map = IpSpeedConfig.getInstance().getSpeedMap();

            List<Map.Entry<LvsServer, Long>> list = new ArrayList<Map.Entry<LvsServer, Long>>(map.entrySet());
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareEntries((Map.Entry<LvsServer, Long>)o1, (Map.Entry<LvsServer, Long>)o2);
                }

                // Returns -1 when left's value is smaller, giving ascending order. Example: left
                // 120, right 300 gives 180, so the 120 ms address comes first. A null value throws
                // on unboxing and ends in the empty list.
                public int compareEntries(Map.Entry<LvsServer, Long> left, Map.Entry<LvsServer, Long> right) {
                    Long result = right.getValue() - left.getValue();
                    if (result > 0) {
                        return -1;
                    } else if (result < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // Keys are copied in sorted order; the speed values themselves are not returned.
            List<LvsServer> resultList = new ArrayList<>();
            for (Map.Entry<LvsServer, Long> entry : list) {
                resultList.add(entry.getKey());
            }
            return resultList;
        } catch (Exception e) {
            ImLogger.logException(e, "IPSpeedProcessor::getSpeedList");
        }
        return new ArrayList<>();
    }

    private void printAddressList(List<LvsServer> addressList) {
        if (addressList == null) {
            return;
        }

        ImLogger.logWarning("IPSpeedProcessor::printIPSpeedTestList begin count:%d", addressList.size());
        for(LvsServer address : addressList) {
            ImLogger.logWarning("IPSpeedProcessor::printIPSpeedTestList address:%s", address.toString());
        }
        ImLogger.logInfo("IPSpeedProcessor::printIPSpeedTestList end");
    }

    private int getLastNetType() {
        return config.getLastNet();
    }

    private String getLastIp() {
        return config.getLastIp();
    }

    private int getCurrentNetType() {
        return config.getNetType();
    }

    /**
     * The ip passed around this class is the network id from config, compared as text in
     * isNetChanged.
     */
    private String getCurrentIp() {
        return config.getNetworkId();
    }

    /**
     * Whether the minimum interval between two speed tests has passed.
     */
    private boolean isTestFrequencyAllowed() {
        // Example: frequency 60000, last test at 100000, now 130000 gives 30000 elapsed, so the
        // test is refused; at 160000 it is allowed.
        long frequency = config.getTestFrequency();
        long lastFrequency = config.getLastFrequency();

        // no interval configured
        if (frequency <= 0) {
            return true;
        }

        // a stored time in the future is treated as now
        lastFrequency = (lastFrequency > System.currentTimeMillis() ? System.currentTimeMillis() : lastFrequency);

        // Because a future stamp is treated as now, elapsed time is 0 and the test is refused
        // whenever a positive frequency is set.
        return ((System.currentTimeMillis() - lastFrequency) >= frequency);
    }

    /**
     * Written only when a test of either type actually starts.
     */
    private void recordTestTime() {
        config.setLastFrequency(System.currentTimeMillis());
    }

    private void saveLastNet(String lastIP, int lastNet) {
        config.saveLastIpAndNet(lastIP, lastNet);
    }

    /**
     * Stores the capped time together with the attempt's network type and start time.
     */
    private void saveSpeedResult(LvsServer address, SpeedRecord record, long time) {
        config.saveSpeedResult(address, time, record.getNetType(), record.getTimestamp());
    }

    private boolean isSpeedTestEnabled() {
        return config.isEnabled();
    }

    private boolean isAppOpen() {
        // Enablement is looked up per application id from IMCore.
        return config.isAppEnabled(IMCore.getInstance().getAppId());
    }

    /**
     * Whether the configured flush interval has passed since the last config test.
     */
    private boolean isFlushTimeReached() {
        // Example: interval 3600000, last flush at 0, now 1800000 gives 1800000 elapsed, so no
        // config test starts yet.
        long flushTime = config.getFlushTime();
        long lastFlushTime = config.getLastFlushTime();

        // no interval configured
        if (flushTime <= 0) {
            return true;
        }

        // a stored time in the future is treated as now
        lastFlushTime = (lastFlushTime > System.currentTimeMillis() ? System.currentTimeMillis() : lastFlushTime);
        return ((System.currentTimeMillis() - lastFlushTime) >= flushTime);
    }

    /**
     * Written only when a config test starts; net-switch tests leave it alone.
     */
    private void saveFlushTime() {
        config.setLastFlushTime(System.currentTimeMillis());
    }

    private boolean isNetSwitchEnabled() {
        return config.isSwitchNetTest();
    }
}
