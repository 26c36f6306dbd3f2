// Replacement for the gateway framework (kd.ebg.egf): signature algorithms of the web API, with their JCA names.
package kd.ebg.egf.common.framework.security.sign.other;

public enum AlgorithmEnum {
    SHA1withRAS("SHA1withRSA");

    private final String algorithm;

    AlgorithmEnum(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
