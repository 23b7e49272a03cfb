package com.melnevo.ide.eclipse.plugin.services;

/** Resolves resources in the Eclipse workspace. Only registered, as no job here looks it up. */
public class EclipseResourceResolutionService {
}
