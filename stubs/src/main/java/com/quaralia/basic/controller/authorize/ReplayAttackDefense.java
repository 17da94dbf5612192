package com.quaralia.basic.controller.authorize;

/**
 * Stand-in for the framework's page-access check against replayed requests. The host runs no
 * such check; pages only test a handler for this type.
 */
public class ReplayAttackDefense implements IAuthorize
{
}
