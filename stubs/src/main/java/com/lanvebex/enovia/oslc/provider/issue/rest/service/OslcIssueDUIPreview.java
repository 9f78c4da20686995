package com.lanvebex.enovia.oslc.provider.issue.rest.service;

/**
 * Stand-in for a service class of the host's issue provider, which the change management modelers
 * register. It serves nothing here: CmQuery and CmResource answer the issue domain.
 */
public class OslcIssueDUIPreview {
}
