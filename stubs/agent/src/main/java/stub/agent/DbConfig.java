/*
 * Stand-in for the management agent: database, DRU, node and device configurations. A database
 * configuration holds the tunables, each as X and XDefault (the defaults of the paths and of the
 * number of data devices answer what it now holds); its node configurations read them from it and
 * keep their own port base, paths, spare flag, host and devices, which a value set on the database
 * configuration reaches.
 */
package stub.agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.management.ObjectName;

import com.sun.hadb.mgt.MgtException;

class DbConfig extends Bean {
    static final Object[] TUNABLES = {"Portbase", 15200, "TakeoverTime", 10, "DataBufferPoolSize", 200,
        "LogbufferSize", 48, "InternalLogbufferSize", 12, "NumberOfLocks", 50000, "NumberOfSessions", 100,
        "MaxTables", 1000, "EagerSessionThreshold", 50, "EagerSessionTimeout", 120, "SessionTimeout", 1800,
        "StartRepairDelay", 20, "RelalgDeviceSize", 128, "DataDeviceSize", 1024, "EventBufferSize", 0,
        "StatInterval", 600, "NumberOfDataDevices", 1, "MsgKey", 0, "ClientKey", 0, "DevicePath", "/var/tmp/db",
        "HistoryPath", "/var/tmp/db", "SqlTraceMode", "off", "SyslogPrefix", "db", "SyslogFacility", "local0",
        "SyslogLevel", "WARNING", "ConnectionTrace", false, "CoreFile", false};
    final Domain.Bundle bundle;
    final List<NodeCfg> nodes = new ArrayList<>();

    /** A configuration with the defaults, or a copy of src with copies of its node configurations */
    DbConfig(Domain.Bundle bundle, DbConfig src) throws MgtException {
        super(bundle.d, "DatabaseConfig");
        this.bundle = bundle;
        for (int i = 0; i < TUNABLES.length; i += 2) {
            a.put((String) TUNABLES[i], TUNABLES[i + 1]);
            a.put(TUNABLES[i] + "Default", TUNABLES[i + 1]);
        }
        a.put("Name", null);
        a.put("Running", false);
        a.put("DoBoot", false);
        a.put("DoDeviceInit", false);
        ops = new String[] {"createNodeConfig java.lang.String", "createNodeConfig java.lang.String javax.management.ObjectName"};
        if (src != null) {
            a.putAll(src.a);
            for (NodeCfg n : src.nodes)
                nodes.add(new NodeCfg(this, n));
        }
        for (int i = 0; i < 2; i++) {
            int dru = i;
            a.put("DRU" + i + "Config", new Bean(d, "DRU") {
                Object call(String op, Object[] p) throws Exception {
                    if (!op.equals("addNode"))
                        return super.call(op, p);
                    NodeCfg n = d.bean(p[0]);
                    n.dru = dru;
                    return nodes.add(n);
                }
            }.name);
        }
    }

    Object get(String n) throws Exception {
        switch (n) {
        case "NodeConfigs":
            return names(nodes);
        case "NumberOfSpares":
            return (int) nodes.stream().filter(NodeCfg::spare).count();
        case "SoftwareBundle":
            return bundle.name;
        case "DevicePathDefault":
        case "HistoryPathDefault":
            return a.get(n.replace("Default", ""));
        case "NumberOfDataDevicesDefault":
            return devices();
        }
        return super.get(n);
    }

    /** The number of data devices its node configurations hold, or the default while it has none */
    int devices() {
        return nodes.isEmpty() ? (Integer) a.get("NumberOfDataDevicesDefault") : nodes.get(0).data.size();
    }

    Object set(String n, Object v) throws Exception {
        for (NodeCfg x : nodes)
            if (x.a.containsKey(n))
                x.a.put(n, v);
        return super.set(n, v);
    }

    /** A node configuration; given a host too, on that host's interfaces */
    Object call(String op, Object[] p) throws Exception {
        if (!op.equals("createNodeConfig"))
            return super.call(op, p);
        NodeCfg n = new NodeCfg(this, null);
        if (p.length == 2)
            n.a.put("HostInterfaces", d.bean(p[1]).a.get("HostInterfaces"));
        return n.name;
    }

    static class NodeCfg extends Bean {
        final DbConfig cfg;
        final List<DevCfg> data = new ArrayList<>();
        /** The port base and paths it took from the database configuration, not of its own */
        final Map<String, Object> made = new HashMap<>();
        int dru;

        /** A node configuration of cfg, or a copy of src */
        NodeCfg(DbConfig cfg, NodeCfg src) throws MgtException {
            super(cfg.d, "NodeConfig");
            this.cfg = cfg;
            a.put("Portbase", cfg.a.get("Portbase"));
            a.put("DevicePath", cfg.a.get("DevicePath"));
            a.put("HistoryPath", cfg.a.get("HistoryPath"));
            a.put("Spare", false);
            a.put("HostInterfaces", new ObjectName[0]);
            a.put("DoDeviceInit", false);
            if (src != null) {
                for (String k : new String[] {"Portbase", "DevicePath", "HistoryPath", "Spare", "HostInterfaces"})
                    a.put(k, src.a.get(k));
                dru = src.dru;
            }
            for (String k : new String[] {"Portbase", "DevicePath", "HistoryPath"})
                if (Objects.equals(a.get(k), cfg.a.get(k)))
                    made.put(k, a.get(k));
            int offset = 0;
            for (String s : new String[] {"Trans", "Noman", "Relalg", "SQL", "SQLShm", "Nsup"}) {
                Bean b = new Bean(d, "ServerConfig");
                b.a.put("PortOffset", offset++);
                a.put(s + "ServerConfig", b.name);
            }
            for (String k : new String[] {"Noman", "Relalg", "NiLog"})
                a.put(k + "DeviceConfig", new DevCfg(this, k, src == null ? null : d.bean(src.a.get(k + "DeviceConfig"))).name);
            int n = src == null ? cfg.devices() : src.data.size();
            for (int i = 0; i < n; i++)
                data.add(new DevCfg(this, "Data", src == null ? null : src.data.get(i)));
        }

        boolean spare() {
            return (Boolean) a.get("Spare");
        }

        Object get(String n) throws Exception {
            switch (n) {
            case "Host":
                ObjectName[] i = (ObjectName[]) a.get("HostInterfaces");
                return i.length == 0 ? null : d.bean(i[0]).a.get("Host");
            case "DataDeviceConfigs":
                return names(data);
            case "DevicePathDefault":
            case "HistoryPathDefault":
                return a.get(n.replace("Default", ""));
            }
            return a.containsKey(n) ? super.get(n) : cfg.get(n);
        }

        /** A value it took, written back unchanged, leaves it on what the database configuration holds */
        Object set(String n, Object v) throws Exception {
            return super.set(n, made.containsKey(n) && Objects.equals(made.get(n), v) ? cfg.a.get(n) : v);
        }

        Object call(String op, Object[] p) throws Exception {
            switch (op) {
            case "createDataDevice":
                return new DevCfg(this, "Data", null).name;
            case "addDataDevice":
                return data.add(d.bean(p[0]));
            case "removeDataDevice":
                DevCfg x = d.bean(p[0]);
                data.remove(x);
                x.drop();
                return null;
            case "createNodeConfigClone":
                return new NodeCfg(cfg, this).name;
            }
            return super.call(op, p);
        }
    }

    /** A device configuration; as it holds no data, it also serves as the node's device */
    static class DevCfg extends Bean {
        final NodeCfg node;
        final String kind;

        DevCfg(NodeCfg node, String kind, DevCfg src) throws MgtException {
            super(node.d, "DeviceConfig");
            this.node = node;
            this.kind = kind;
            a.put("DevicePath", (src == null ? node : src).a.get("DevicePath"));
            a.put("BlockSize", 16384);
            a.put("Usage", 0f);
            a.put("NumberOfReads", 0);
            a.put("NumberOfWrites", 0);
        }

        Object get(String n) throws Exception {
            int number = node.data.indexOf(this);
            int size = (Integer) node.get(kind.equals("Data") ? "DataDeviceSize"
                : kind.equals("Relalg") ? "RelalgDeviceSize" : "InternalLogbufferSize");
            switch (n) {
            case "DataDeviceNumber":
                return number;
            case "DeviceName":
            case "DeviceFileName":
                return kind.toLowerCase() + (number < 0 ? "" : number);
            case "DeviceSize":
                return size;
            case "NumberOfBlocks":
            case "FreeBlocks":
                return size * (1024 * 1024 / (Integer) a.get("BlockSize"));
            }
            return super.get(n);
        }
    }
}
