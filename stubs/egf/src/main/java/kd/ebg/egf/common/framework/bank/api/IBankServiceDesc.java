// Replacement for the gateway framework (kd.ebg.egf): what every bank plug-in class says about itself (developer, business code and description).
package kd.ebg.egf.common.framework.bank.api;

public interface IBankServiceDesc {

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
