/*
 * Declares one callback per licence kind, each taking that kind and returning an untyped result; a
 * concrete implementation must handle all six kinds.
 */
package t3.common.license;

import t3.common.license.account.AccountBasedLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.registered.RegisteredLicense;
import t3.common.license.trial.TrialLicense;

/**
 * Something done per kind of licence.
 */
public interface LicenseTypeVisitor {

    Object visitRoboLicense(RoboLicense license);

    Object visitNone(NoLicense license);

    Object visitFree(FreeLicense license);

    Object visitTrial(TrialLicense license);

    Object visitAccountBased(AccountBasedLicense license);

    Object visitRegistered(RegisteredLicense license);
}
