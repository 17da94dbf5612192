package com.quaralia.basic.controller.authorize;

/**
 * Stand-in for the framework's type of a page-access check handed to a page's defense hook.
 */
public interface IAuthorize
{
}
