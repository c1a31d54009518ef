package com.huawei.agconnect.function;

import tasks.ResultTask;

import java.util.concurrent.TimeUnit;

/**
 * 提供具有超时属性的特定函数的调用功能。
 *
 */
public interface FunctionCallable {

    /**
     * 异步调用一个函数。
     *
     * @return 一个ResultTask 类型的对象, 可以添加回调
     */
    ResultTask call();

    /**
     * 异步调用一个函数。
     *
     * @param data 入参, data转为JSON数据。
     * @param <T> 支持任意类型
     * @return 一个ResultTask 类型的对象, 可以添加回调
     */
    <T> ResultTask call(T data);

    /**
     * 设置函数调用超时时间并返回当前对象。
     *
     * @param timeout 过期时间
     * @param timeUnit 过期时间单位
     * @return 当前FunctionCallable 对象
     */
    @Deprecated
    FunctionCallable clone(long timeout, TimeUnit timeUnit);

    /**
     * 获取超时时间，该属性是指函数调用的请求响应的超时时间而不是函数的超时时间。
     *
     * @return 超时时间
     */
    long getTimeout();

    /**
     * 设置函数调用超时时间。
     *
     * @param timeout 这是函数调用的超时时间而不是函数的超时时间，默认70s。
     * @param timeUnit 超时时间单位
     */
    void setTimeout(long timeout, TimeUnit timeUnit);
}
