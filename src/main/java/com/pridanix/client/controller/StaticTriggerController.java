package com.pridanix.client.controller;

/**
 * A trigger is drawn like any static entity.
 */
public class StaticTriggerController extends StaticController {
}
