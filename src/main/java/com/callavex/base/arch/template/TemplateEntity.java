package com.callavex.base.arch.template;

/**
 * 模板数据：type 决定 ContainerFactory 创建的 ContainerBase（见 ContainerDefine）
 */
public interface TemplateEntity {
    int getType();
}
