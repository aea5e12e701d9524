/*
 * Supplies the license seed to LicenseImpl by overriding getSeed with a constant string built from
 * a fixed character array.
 */
package pt.bratevex.mailnet.license;

import pt.bratevex.dif.dem.objects.LicenseImpl;

public class MailNetLicenseImpl extends LicenseImpl {

        private static final char[] hideInPlainSight = {'S', 'E', 'E', 'D', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
        /**
         * Built once when the class loads, so every getSeed call returns the same String instance.
         */
        private static final String variableToReturn = new String(hideInPlainSight);

        @Override
        protected String getSeed() {
                return variableToReturn;
        }

}
