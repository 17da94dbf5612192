package com.quaralia.core.utils.container;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the framework's component container: hands out the program's Spring beans by
 * type, and the current HTTP request.
 */
@Component
public class ContainerFactory implements ApplicationContextAware
{
    private static ApplicationContext context;

    private static final ContainInfo INFO = new ContainInfo();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static ContainInfo getContainInfo() {
        return INFO;
    }

    /**
     * What the container offers.
     */
    public static class ContainInfo
    {
        public <T> T getComponent(Class<T> clazz) {
            return context.getBean(clazz);
        }

        public HttpServletRequest getCurrentRequest() {
            ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            return attrs == null ? null : attrs.getRequest();
        }
    }
}
