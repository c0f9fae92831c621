import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.security.Provider;
import java.security.Security;

/**
 * Installs the CiscoJCE provider at position 1 and lists what it registered. In FIPS mode the
 * provider checks its position 2 s after construction; "wait" keeps the program alive for that.
 */
public class InstallProvider {
    public static void main(String[] args) throws InterruptedException {
        Provider provider = new CiscoJCEProvider();
        Security.insertProviderAt(provider, 1);
        System.out.println(provider + ", FIPS mode " + CiscoJCEProvider.getFipsEnabled()
                + ", library " + CiscoJCEProvider.getCiscoSSLVersion());
        for (Provider.Service service : provider.getServices()) {
            System.out.println("  " + service.getType() + "." + service.getAlgorithm() + " -> " + service.getClassName());
        }
        if (args.length > 0 && args[0].equals("wait")) {
            Thread.sleep(3000);
        }
    }
}
