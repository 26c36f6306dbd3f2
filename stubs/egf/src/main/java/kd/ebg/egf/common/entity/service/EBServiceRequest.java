// Replacement for the gateway framework (kd.ebg.egf): the web-API request as the gateway receives it.
package kd.ebg.egf.common.entity.service;

public class EBServiceRequest extends EBBaseRequest {
}
