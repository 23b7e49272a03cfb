package com.melnevo.ide.commons.findings.services.impl;

/** Stores the descriptions of the checks behind findings. Only registered, as no job here looks it up. */
public class CheckDescriptionStoreService {
}
