/*
 * Builds, once in the constructor, a fixed chain of operations that turns a 4-channel 128x128
 * tensor into a result written into the one-channel mask tensor. An encoder of 3x3 convolutions
 * and 2x2 max pools shrinks the map 128→64→32→16→8→4 while widening the channels from 4 to 128. A
 * decoder of convolutions and 2x upsamplings brings it back to 4 channels at 128x128, followed by
 * a final convolution and an activation. After the input operation, each operation reads exactly
 * the tensor the one before it wrote, with no branches. Every tensor is a non-overlapping slice of
 * one shared buffer, and every layer's parameters are consecutive offset-and-count ranges.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import tensor.Tensor;

import layers.ActivationOperation;
import layers.Conv2dOperation;
import layers.InputOperation;
import layers.MaxPooling2dOperation;
import layers.TensorBuilder;
import layers.UpSampling2dOperation;

@Keep
public class NHW_C4_2019_02_13_Lip_128x128_v01_PrunerFine_2019_02_12__0_9767310 extends BaseNetwork {

    /**
     * The arch string is only passed through to BaseNetwork. Every tensor and operation is local
     * to this constructor: for each one the setters run first and build() runs last, and each
     * tensor is built before any operation that refers to it.
     */
    public NHW_C4_2019_02_13_Lip_128x128_v01_PrunerFine_2019_02_12__0_9767310(String arch) {
        super(arch);
        // All tensors below are views into this one shared buffer
        TensorBuilder bufferBuilder = LayerFactory.createTensor();
        // The slices handed out below run back to back from offset 0 and end at 719872 (654336 +
        // 65536), so this size covers all of them; growing any slice means moving every later
        // offset and checking it against this bound.
        bufferBuilder.setSize(785408);
        Tensor buffer = bufferBuilder.build();
        TensorBuilder inputBuilder = LayerFactory.createTensor();
        // A slice's element count is the product of its shape: 1 × 4 × 128 × 128 = 65536, which is
        // the length passed to setStorage next.
        inputBuilder.setShape(1, 4, 128, 128);
        // setStorage takes (buffer, offset, length). Each offset below is the previous offset plus
        // the previous length, so no two tensors share elements: mask starts at 0 + 65536, and
        // downs0 at 65536 + 16384 = 81920.
        inputBuilder.setStorage(buffer, 0, 65536);
        Tensor input = inputBuilder.build();
        TensorBuilder maskBuilder = LayerFactory.createTensor();
        maskBuilder.setShape(1, 1, 128, 128);
        // mask is the only one-channel tensor (1 × 128 × 128 = 16384 elements). It is both the
        // input operation's source and the final activation's destination, so both ends of the
        // chain touch this one region.
        maskBuilder.setStorage(buffer, 65536, 16384);
        Tensor mask = maskBuilder.build();
        TensorBuilder downs0Builder = LayerFactory.createTensor();
        downs0Builder.setShape(1, 4, 128, 128);
        downs0Builder.setStorage(buffer, 81920, 65536);
        Tensor downs0 = downs0Builder.build();
        TensorBuilder pooled1Builder = LayerFactory.createTensor();
        // Each pooledN keeps the channel count of the tensor it pools and halves both spatial
        // sizes: 4 × 64 × 64 = 16384, a quarter of downs0's 65536.
        pooled1Builder.setShape(1, 4, 64, 64);
        pooled1Builder.setStorage(buffer, 147456, 16384);
        Tensor pooled1 = pooled1Builder.build();
        TensorBuilder downs1Builder = LayerFactory.createTensor();
        // Each downsN doubles the channels of the pooled tensor before it at the same spatial
        // size, so the element count doubles too: 8 × 64 × 64 = 32768.
        downs1Builder.setShape(1, 8, 64, 64);
        downs1Builder.setStorage(buffer, 163840, 32768);
        Tensor downs1 = downs1Builder.build();
        TensorBuilder pooled2Builder = LayerFactory.createTensor();
        pooled2Builder.setShape(1, 8, 32, 32);
        pooled2Builder.setStorage(buffer, 196608, 8192);
        Tensor pooled2 = pooled2Builder.build();
        TensorBuilder downs2Builder = LayerFactory.createTensor();
        downs2Builder.setShape(1, 16, 32, 32);
        downs2Builder.setStorage(buffer, 204800, 16384);
        Tensor downs2 = downs2Builder.build();
        TensorBuilder pooled3Builder = LayerFactory.createTensor();
        pooled3Builder.setShape(1, 16, 16, 16);
        pooled3Builder.setStorage(buffer, 221184, 4096);
        Tensor pooled3 = pooled3Builder.build();
        TensorBuilder downs3Builder = LayerFactory.createTensor();
        downs3Builder.setShape(1, 32, 16, 16);
        downs3Builder.setStorage(buffer, 225280, 8192);
        Tensor downs3 = downs3Builder.build();
        TensorBuilder pooled4Builder = LayerFactory.createTensor();
        pooled4Builder.setShape(1, 32, 8, 8);
        pooled4Builder.setStorage(buffer, 233472, 2048);
        Tensor pooled4 = pooled4Builder.build();
        TensorBuilder downs4Builder = LayerFactory.createTensor();
        downs4Builder.setShape(1, 64, 8, 8);
        downs4Builder.setStorage(buffer, 235520, 4096);
        Tensor downs4 = downs4Builder.build();
        TensorBuilder downS1Builder = LayerFactory.createTensor();
        downS1Builder.setShape(1, 64, 8, 8);
        // downS1 through downS4 share the 64 × 8 × 8 shape of downs4, yet each gets its own
        // 4096-element slice. As a result, every convolution in that run writes to a region
        // separate from the one it reads.
        downS1Builder.setStorage(buffer, 239616, 4096);
        Tensor downS1 = downS1Builder.build();
        TensorBuilder downS2Builder = LayerFactory.createTensor();
        downS2Builder.setShape(1, 64, 8, 8);
        downS2Builder.setStorage(buffer, 243712, 4096);
        Tensor downS2 = downS2Builder.build();
        TensorBuilder downS3Builder = LayerFactory.createTensor();
        downS3Builder.setShape(1, 64, 8, 8);
        downS3Builder.setStorage(buffer, 247808, 4096);
        Tensor downS3 = downS3Builder.build();
        TensorBuilder downS4Builder = LayerFactory.createTensor();
        downS4Builder.setShape(1, 64, 8, 8);
        downS4Builder.setStorage(buffer, 251904, 4096);
        Tensor downS4 = downS4Builder.build();
        TensorBuilder pooled5Builder = LayerFactory.createTensor();
        pooled5Builder.setShape(1, 64, 4, 4);
        // pooled5 is the smallest map, 64 × 4 × 4 = 1024 elements; downS5 below doubles it to 128
        // channels, or 2048 elements.
        pooled5Builder.setStorage(buffer, 256000, 1024);
        Tensor pooled5 = pooled5Builder.build();
        TensorBuilder downS5Builder = LayerFactory.createTensor();
        downS5Builder.setShape(1, 128, 4, 4);
        downS5Builder.setStorage(buffer, 257024, 2048);
        Tensor downS5 = downS5Builder.build();
        TensorBuilder upS0Builder = LayerFactory.createTensor();
        upS0Builder.setShape(1, 64, 4, 4);
        // upS0 and upS01 stay at 4 × 4 and go back down to 64 channels, the width that the
        // following 8 × 8 stage uses.
        upS0Builder.setStorage(buffer, 259072, 1024);
        Tensor upS0 = upS0Builder.build();
        TensorBuilder upS01Builder = LayerFactory.createTensor();
        upS01Builder.setShape(1, 64, 4, 4);
        upS01Builder.setStorage(buffer, 260096, 1024);
        Tensor upS01 = upS01Builder.build();
        TensorBuilder upsampled1Builder = LayerFactory.createTensor();
        upsampled1Builder.setShape(1, 64, 8, 8);
        // Each upsampledN has the channels of its source and twice its height and width, so four
        // times as many elements: 64 × 8 × 8 = 4096, from upS01's 1024.
        upsampled1Builder.setStorage(buffer, 261120, 4096);
        Tensor upsampled1 = upsampled1Builder.build();
        TensorBuilder upS1Builder = LayerFactory.createTensor();
        upS1Builder.setShape(1, 64, 8, 8);
        upS1Builder.setStorage(buffer, 265216, 4096);
        Tensor upS1 = upS1Builder.build();
        TensorBuilder upS2Builder = LayerFactory.createTensor();
        upS2Builder.setShape(1, 64, 8, 8);
        upS2Builder.setStorage(buffer, 269312, 4096);
        Tensor upS2 = upS2Builder.build();
        TensorBuilder upS3Builder = LayerFactory.createTensor();
        upS3Builder.setShape(1, 64, 8, 8);
        upS3Builder.setStorage(buffer, 273408, 4096);
        Tensor upS3 = upS3Builder.build();
        TensorBuilder upS4Builder = LayerFactory.createTensor();
        upS4Builder.setShape(1, 64, 8, 8);
        upS4Builder.setStorage(buffer, 277504, 4096);
        Tensor upS4 = upS4Builder.build();
        TensorBuilder ups0Builder = LayerFactory.createTensor();
        ups0Builder.setShape(1, 64, 8, 8);
        ups0Builder.setStorage(buffer, 281600, 4096);
        Tensor ups0 = ups0Builder.build();
        TensorBuilder upsampled2Builder = LayerFactory.createTensor();
        upsampled2Builder.setShape(1, 64, 16, 16);
        upsampled2Builder.setStorage(buffer, 285696, 16384);
        Tensor upsampled2 = upsampled2Builder.build();
        TensorBuilder ups1Builder = LayerFactory.createTensor();
        // From ups1 on, each convolution halves the channels of the upsampled tensor it reads: 64
        // → 32 here, then 16, 8 and 4.
        ups1Builder.setShape(1, 32, 16, 16);
        ups1Builder.setStorage(buffer, 302080, 8192);
        Tensor ups1 = ups1Builder.build();
        TensorBuilder upsampled3Builder = LayerFactory.createTensor();
        upsampled3Builder.setShape(1, 32, 32, 32);
        upsampled3Builder.setStorage(buffer, 310272, 32768);
        Tensor upsampled3 = upsampled3Builder.build();
        TensorBuilder ups2Builder = LayerFactory.createTensor();
        ups2Builder.setShape(1, 16, 32, 32);
        ups2Builder.setStorage(buffer, 343040, 16384);
        Tensor ups2 = ups2Builder.build();
        TensorBuilder upsampled4Builder = LayerFactory.createTensor();
        upsampled4Builder.setShape(1, 16, 64, 64);
        upsampled4Builder.setStorage(buffer, 359424, 65536);
        Tensor upsampled4 = upsampled4Builder.build();
        TensorBuilder ups3Builder = LayerFactory.createTensor();
        ups3Builder.setShape(1, 8, 64, 64);
        ups3Builder.setStorage(buffer, 424960, 32768);
        Tensor ups3 = ups3Builder.build();
        TensorBuilder upsampled5Builder = LayerFactory.createTensor();
        upsampled5Builder.setShape(1, 8, 128, 128);
        // upsampled5 is the largest slice, 8 × 128 × 128 = 131072 elements.
        upsampled5Builder.setStorage(buffer, 457728, 131072);
        Tensor upsampled5 = upsampled5Builder.build();
        TensorBuilder ups4Builder = LayerFactory.createTensor();
        ups4Builder.setShape(1, 4, 128, 128);
        ups4Builder.setStorage(buffer, 588800, 65536);
        Tensor ups4 = ups4Builder.build();
        TensorBuilder finalConvOutputBuilder = LayerFactory.createTensor();
        finalConvOutputBuilder.setShape(1, 4, 128, 128);
        // finalConvOutput holds the last convolution's 4-channel result and is read only by the
        // activation. Its slice is the last one, ending at 719872.
        finalConvOutputBuilder.setStorage(buffer, 654336, 65536);
        Tensor finalConvOutput = finalConvOutputBuilder.build();
        InputOperation inputOperation = LayerFactory.createInput();
        // The input operation is wired with mask as its input and the 4-channel input tensor as
        // its output; downs0Conv then reads that output.
        inputOperation.setInput(mask);
        inputOperation.setOutput(input);
        inputOperation.setName("operation_input_1.float32");
        inputOperation.build();
        // Encoder
        Conv2dOperation downs0Conv = LayerFactory.createConv2d();
        downs0Conv.setInput(input);
        downs0Conv.setOutput(downs0);
        downs0Conv.setKernelSize(3, 3);
        // A 3x3 kernel with one cell of padding on each side and stride 1 keeps the spatial size:
        // 128 + 1 + 1 − 3 + 1 = 128. Every 3x3 convolution here uses this setup, so only the pools
        // and upsamplings change height and width.
        downs0Conv.setPadding(1, 1, 1, 1);
        downs0Conv.setStrides(1, 1);
        // Every convolution except finalConv passes this same activation code.
        downs0Conv.setActivation(4);
        // A layer's weights, biases and activation weights sit back to back. The weight count is
        // kernel height × width × input channels × output channels: 3 × 3 × 4 × 4 = 144, so the
        // biases start at 144.
        downs0Conv.setWeights(0, 144);
        downs0Conv.setBiases(144, 4);
        // There is one activation weight per output channel. They follow the four biases at 148,
        // and the next layer's weights start at 148 + 4 = 152, so changing any count shifts every
        // later offset.
        downs0Conv.setActivationWeights(148, 4);
        downs0Conv.setName("operation_conv2d_downs__0_1_M_M.float32");
        downs0Conv.build();
        MaxPooling2dOperation maxPooling1 = LayerFactory.createMaxPooling2d();
        maxPooling1.setInput(downs0);
        maxPooling1.setOutput(pooled1);
        // A 2x2 window with stride 2 and no padding halves height and width: 128 → 64.
        maxPooling1.setPoolSize(2, 2);
        maxPooling1.setPadding(0, 0, 0, 0);
        maxPooling1.setStrides(2, 2);
        maxPooling1.setName("operation_max_pooling2d_1.float32");
        maxPooling1.build();
        Conv2dOperation downs1Conv = LayerFactory.createConv2d();
        downs1Conv.setInput(pooled1);
        downs1Conv.setOutput(downs1);
        downs1Conv.setKernelSize(3, 3);
        downs1Conv.setPadding(1, 1, 1, 1);
        downs1Conv.setStrides(1, 1);
        downs1Conv.setActivation(4);
        // 3 × 3 × 4 × 8 = 288 weights as the channels grow from 4 to 8, so the biases start at 152
        // + 288 = 440.
        downs1Conv.setWeights(152, 288);
        downs1Conv.setBiases(440, 8);
        downs1Conv.setActivationWeights(448, 8);
        downs1Conv.setName("operation_conv2d_downs_1_1_M_M.float32");
        downs1Conv.build();
        MaxPooling2dOperation maxPooling2 = LayerFactory.createMaxPooling2d();
        maxPooling2.setInput(downs1);
        maxPooling2.setOutput(pooled2);
        maxPooling2.setPoolSize(2, 2);
        maxPooling2.setPadding(0, 0, 0, 0);
        maxPooling2.setStrides(2, 2);
        maxPooling2.setName("operation_max_pooling2d_2.float32");
        maxPooling2.build();
        Conv2dOperation downs2Conv = LayerFactory.createConv2d();
        downs2Conv.setInput(pooled2);
        downs2Conv.setOutput(downs2);
        downs2Conv.setKernelSize(3, 3);
        downs2Conv.setPadding(1, 1, 1, 1);
        downs2Conv.setStrides(1, 1);
        downs2Conv.setActivation(4);
        // 1152 = 3 × 3 × 8 × 16 weights, starting where downs1's activation weights end: 448 + 8 =
        // 456.
        downs2Conv.setWeights(456, 1152);
        downs2Conv.setBiases(1608, 16);
        downs2Conv.setActivationWeights(1624, 16);
        downs2Conv.setName("operation_conv2d_downs_2_1_M_M.float32");
        downs2Conv.build();
        MaxPooling2dOperation maxPooling3 = LayerFactory.createMaxPooling2d();
        maxPooling3.setInput(downs2);
        maxPooling3.setOutput(pooled3);
        maxPooling3.setPoolSize(2, 2);
        maxPooling3.setPadding(0, 0, 0, 0);
        maxPooling3.setStrides(2, 2);
        maxPooling3.setName("operation_max_pooling2d_3.float32");
        maxPooling3.build();
        Conv2dOperation downs3Conv = LayerFactory.createConv2d();
        downs3Conv.setInput(pooled3);
        downs3Conv.setOutput(downs3);
        downs3Conv.setKernelSize(3, 3);
        downs3Conv.setPadding(1, 1, 1, 1);
        downs3Conv.setStrides(1, 1);
        downs3Conv.setActivation(4);
        // 4608 = 3 × 3 × 16 × 32 weights, starting at 1624 + 16 = 1640.
        downs3Conv.setWeights(1640, 4608);
        downs3Conv.setBiases(6248, 32);
        downs3Conv.setActivationWeights(6280, 32);
        downs3Conv.setName("operation_conv2d_downs_3_1_M_M.float32");
        downs3Conv.build();
        MaxPooling2dOperation maxPooling4 = LayerFactory.createMaxPooling2d();
        maxPooling4.setInput(downs3);
        maxPooling4.setOutput(pooled4);
        maxPooling4.setPoolSize(2, 2);
        maxPooling4.setPadding(0, 0, 0, 0);
        maxPooling4.setStrides(2, 2);
        maxPooling4.setName("operation_max_pooling2d_4.float32");
        maxPooling4.build();
        Conv2dOperation downs4Conv = LayerFactory.createConv2d();
        downs4Conv.setInput(pooled4);
        downs4Conv.setOutput(downs4);
        downs4Conv.setKernelSize(3, 3);
        downs4Conv.setPadding(1, 1, 1, 1);
        downs4Conv.setStrides(1, 1);
        downs4Conv.setActivation(4);
        // 18432 = 3 × 3 × 32 × 64 weights; with 64 biases and 64 activation weights, this layer's
        // range ends at 24872.
        downs4Conv.setWeights(6312, 18432);
        downs4Conv.setBiases(24744, 64);
        downs4Conv.setActivationWeights(24808, 64);
        downs4Conv.setName("operation_conv2d_downs_4_1_M_M.float32");
        downs4Conv.build();
        Conv2dOperation downS1Conv = LayerFactory.createConv2d();
        downS1Conv.setInput(downs4);
        downS1Conv.setOutput(downS1);
        downS1Conv.setKernelSize(3, 3);
        downS1Conv.setPadding(1, 1, 1, 1);
        downS1Conv.setStrides(1, 1);
        downS1Conv.setActivation(4);
        // Each 64-to-64 3x3 convolution takes 3 × 3 × 64 × 64 = 36864 weights plus 128 further
        // values, so the next one starts 36992 later: 24872 + 36992 = 61864.
        downS1Conv.setWeights(24872, 36864);
        downS1Conv.setBiases(61736, 64);
        downS1Conv.setActivationWeights(61800, 64);
        downS1Conv.setName("operation_conv2d_down_s1_M_M.float32");
        downS1Conv.build();
        Conv2dOperation downS2Conv = LayerFactory.createConv2d();
        downS2Conv.setInput(downS1);
        downS2Conv.setOutput(downS2);
        downS2Conv.setKernelSize(3, 3);
        downS2Conv.setPadding(1, 1, 1, 1);
        downS2Conv.setStrides(1, 1);
        downS2Conv.setActivation(4);
        downS2Conv.setWeights(61864, 36864);
        downS2Conv.setBiases(98728, 64);
        downS2Conv.setActivationWeights(98792, 64);
        downS2Conv.setName("operation_conv2d_down_s2_M_M.float32");
        downS2Conv.build();
        Conv2dOperation downS3Conv = LayerFactory.createConv2d();
        downS3Conv.setInput(downS2);
        downS3Conv.setOutput(downS3);
        downS3Conv.setKernelSize(3, 3);
        downS3Conv.setPadding(1, 1, 1, 1);
        downS3Conv.setStrides(1, 1);
        downS3Conv.setActivation(4);
        downS3Conv.setWeights(98856, 36864);
        downS3Conv.setBiases(135720, 64);
        downS3Conv.setActivationWeights(135784, 64);
        downS3Conv.setName("operation_conv2d_down_s3_M_M.float32");
        downS3Conv.build();
        Conv2dOperation downS4Conv = LayerFactory.createConv2d();
        downS4Conv.setInput(downS3);
        downS4Conv.setOutput(downS4);
        downS4Conv.setKernelSize(3, 3);
        downS4Conv.setPadding(1, 1, 1, 1);
        downS4Conv.setStrides(1, 1);
        downS4Conv.setActivation(4);
        downS4Conv.setWeights(135848, 36864);
        downS4Conv.setBiases(172712, 64);
        downS4Conv.setActivationWeights(172776, 64);
        downS4Conv.setName("operation_conv2d_down_s4_M_M.float32");
        downS4Conv.build();
        MaxPooling2dOperation maxPooling5 = LayerFactory.createMaxPooling2d();
        maxPooling5.setInput(downS4);
        // This last pool takes the map from 8 × 8 to 4 × 4 ahead of the widest layer.
        maxPooling5.setOutput(pooled5);
        maxPooling5.setPoolSize(2, 2);
        maxPooling5.setPadding(0, 0, 0, 0);
        maxPooling5.setStrides(2, 2);
        maxPooling5.setName("operation_max_pooling2d_5.float32");
        maxPooling5.build();
        Conv2dOperation downS5Conv = LayerFactory.createConv2d();
        downS5Conv.setInput(pooled5);
        downS5Conv.setOutput(downS5);
        downS5Conv.setKernelSize(4, 4);
        // A 4x4 kernel at stride 1 needs three padding cells per axis to keep a 4 × 4 map (4 + 3 −
        // 4 + 1 = 4). Three cannot be split evenly between two sides, hence the 1 and 2.
        downS5Conv.setPadding(1, 2, 1, 2);
        downS5Conv.setStrides(1, 1);
        downS5Conv.setActivation(4);
        // 131072 = 4 × 4 × 64 × 128, the largest weight block, starting where downS4's range ends
        // (172776 + 64 = 172840).
        downS5Conv.setWeights(172840, 131072);
        downS5Conv.setBiases(303912, 128);
        downS5Conv.setActivationWeights(304040, 128);
        downS5Conv.setName("operation_conv2d_down_s5_M_M.float32");
        downS5Conv.build();
        // Decoder
        Conv2dOperation upS0Conv = LayerFactory.createConv2d();
        upS0Conv.setInput(downS5);
        upS0Conv.setOutput(upS0);
        // The same uneven 4x4 padding as downS5 keeps the map at 4 × 4 while the channels drop
        // from 128 to 64, using 4 × 4 × 128 × 64 = 131072 weights.
        upS0Conv.setKernelSize(4, 4);
        upS0Conv.setPadding(1, 2, 1, 2);
        upS0Conv.setStrides(1, 1);
        upS0Conv.setActivation(4);
        upS0Conv.setWeights(304168, 131072);
        upS0Conv.setBiases(435240, 64);
        upS0Conv.setActivationWeights(435304, 64);
        upS0Conv.setName("operation_conv2d_up_s0_M_M.float32");
        upS0Conv.build();
        Conv2dOperation upS01Conv = LayerFactory.createConv2d();
        upS01Conv.setInput(upS0);
        upS01Conv.setOutput(upS01);
        upS01Conv.setKernelSize(4, 4);
        upS01Conv.setPadding(1, 2, 1, 2);
        upS01Conv.setStrides(1, 1);
        upS01Conv.setActivation(4);
        // 4 × 4 × 64 × 64 = 65536 weights, half the previous block because the input has 64 rather
        // than 128 channels.
        upS01Conv.setWeights(435368, 65536);
        upS01Conv.setBiases(500904, 64);
        upS01Conv.setActivationWeights(500968, 64);
        upS01Conv.setName("operation_conv2d_up_s01_M_M.float32");
        upS01Conv.build();
        UpSampling2dOperation upSampling1 = LayerFactory.createUpSampling2d();
        upSampling1.setInput(upS01);
        upSampling1.setOutput(upsampled1);
        // A scale of 2 on both axes doubles height and width: 4 × 4 → 8 × 8, turning 1024 elements
        // into 4096.
        upSampling1.setScale(2, 2);
        upSampling1.setName("operation_up_sampling2d_1.float32");
        upSampling1.build();
        Conv2dOperation upS1Conv = LayerFactory.createConv2d();
        upS1Conv.setInput(upsampled1);
        upS1Conv.setOutput(upS1);
        upS1Conv.setKernelSize(3, 3);
        upS1Conv.setPadding(1, 1, 1, 1);
        upS1Conv.setStrides(1, 1);
        upS1Conv.setActivation(4);
        // The five 3x3 convolutions from upS1 through ups0 keep 64 channels at 8 × 8. Each takes
        // 36864 weights and starts 36992 after the previous one: 501032, 538024, 575016, 612008,
        // 649000.
        upS1Conv.setWeights(501032, 36864);
        upS1Conv.setBiases(537896, 64);
        upS1Conv.setActivationWeights(537960, 64);
        upS1Conv.setName("operation_conv2d_up_s1_M_M.float32");
        upS1Conv.build();
        Conv2dOperation upS2Conv = LayerFactory.createConv2d();
        upS2Conv.setInput(upS1);
        upS2Conv.setOutput(upS2);
        upS2Conv.setKernelSize(3, 3);
        upS2Conv.setPadding(1, 1, 1, 1);
        upS2Conv.setStrides(1, 1);
        upS2Conv.setActivation(4);
        upS2Conv.setWeights(538024, 36864);
        upS2Conv.setBiases(574888, 64);
        upS2Conv.setActivationWeights(574952, 64);
        upS2Conv.setName("operation_conv2d_up_s2_M_M.float32");
        upS2Conv.build();
        Conv2dOperation upS3Conv = LayerFactory.createConv2d();
        upS3Conv.setInput(upS2);
        upS3Conv.setOutput(upS3);
        upS3Conv.setKernelSize(3, 3);
        upS3Conv.setPadding(1, 1, 1, 1);
        upS3Conv.setStrides(1, 1);
        upS3Conv.setActivation(4);
        upS3Conv.setWeights(575016, 36864);
        upS3Conv.setBiases(611880, 64);
        upS3Conv.setActivationWeights(611944, 64);
        upS3Conv.setName("operation_conv2d_up_s3_M_M.float32");
        upS3Conv.build();
        Conv2dOperation upS4Conv = LayerFactory.createConv2d();
        upS4Conv.setInput(upS3);
        upS4Conv.setOutput(upS4);
        upS4Conv.setKernelSize(3, 3);
        upS4Conv.setPadding(1, 1, 1, 1);
        upS4Conv.setStrides(1, 1);
        upS4Conv.setActivation(4);
        upS4Conv.setWeights(612008, 36864);
        upS4Conv.setBiases(648872, 64);
        upS4Conv.setActivationWeights(648936, 64);
        upS4Conv.setName("operation_conv2d_up_s4_M_M.float32");
        upS4Conv.build();
        Conv2dOperation ups0Conv = LayerFactory.createConv2d();
        ups0Conv.setInput(upS4);
        ups0Conv.setOutput(ups0);
        ups0Conv.setKernelSize(3, 3);
        ups0Conv.setPadding(1, 1, 1, 1);
        ups0Conv.setStrides(1, 1);
        ups0Conv.setActivation(4);
        ups0Conv.setWeights(649000, 36864);
        ups0Conv.setBiases(685864, 64);
        ups0Conv.setActivationWeights(685928, 64);
        ups0Conv.setName("operation_conv2d_ups_0_1_M_M.float32");
        ups0Conv.build();
        UpSampling2dOperation upSampling2 = LayerFactory.createUpSampling2d();
        upSampling2.setInput(ups0);
        upSampling2.setOutput(upsampled2);
        // 8 × 8 → 16 × 16 at 64 channels, so 4096 elements become 16384.
        upSampling2.setScale(2, 2);
        upSampling2.setName("operation_up_sampling2d_2.float32");
        upSampling2.build();
        Conv2dOperation ups1Conv = LayerFactory.createConv2d();
        ups1Conv.setInput(upsampled2);
        ups1Conv.setOutput(ups1);
        ups1Conv.setKernelSize(3, 3);
        ups1Conv.setPadding(1, 1, 1, 1);
        ups1Conv.setStrides(1, 1);
        ups1Conv.setActivation(4);
        // 3 × 3 × 64 × 32 = 18432 weights halve the channels, starting at 685928 + 64 = 685992.
        ups1Conv.setWeights(685992, 18432);
        ups1Conv.setBiases(704424, 32);
        ups1Conv.setActivationWeights(704456, 32);
        ups1Conv.setName("operation_conv2d_ups_1_1_M_M.float32");
        ups1Conv.build();
        UpSampling2dOperation upSampling3 = LayerFactory.createUpSampling2d();
        upSampling3.setInput(ups1);
        upSampling3.setOutput(upsampled3);
        // 16 × 16 → 32 × 32, so 32 channels now fill 32768 elements.
        upSampling3.setScale(2, 2);
        upSampling3.setName("operation_up_sampling2d_3.float32");
        upSampling3.build();
        Conv2dOperation ups2Conv = LayerFactory.createConv2d();
        ups2Conv.setInput(upsampled3);
        ups2Conv.setOutput(ups2);
        ups2Conv.setKernelSize(3, 3);
        ups2Conv.setPadding(1, 1, 1, 1);
        ups2Conv.setStrides(1, 1);
        ups2Conv.setActivation(4);
        // 4608 = 3 × 3 × 32 × 16 weights, starting at 704456 + 32 = 704488.
        ups2Conv.setWeights(704488, 4608);
        ups2Conv.setBiases(709096, 16);
        ups2Conv.setActivationWeights(709112, 16);
        ups2Conv.setName("operation_conv2d_ups_2_1_M_M.float32");
        ups2Conv.build();
        UpSampling2dOperation upSampling4 = LayerFactory.createUpSampling2d();
        upSampling4.setInput(ups2);
        upSampling4.setOutput(upsampled4);
        // 32 × 32 → 64 × 64 at 16 channels, giving 65536 elements.
        upSampling4.setScale(2, 2);
        upSampling4.setName("operation_up_sampling2d_4.float32");
        upSampling4.build();
        Conv2dOperation ups3Conv = LayerFactory.createConv2d();
        ups3Conv.setInput(upsampled4);
        ups3Conv.setOutput(ups3);
        ups3Conv.setKernelSize(3, 3);
        ups3Conv.setPadding(1, 1, 1, 1);
        ups3Conv.setStrides(1, 1);
        ups3Conv.setActivation(4);
        // 1152 = 3 × 3 × 16 × 8 weights, starting at 709112 + 16 = 709128.
        ups3Conv.setWeights(709128, 1152);
        ups3Conv.setBiases(710280, 8);
        ups3Conv.setActivationWeights(710288, 8);
        ups3Conv.setName("operation_conv2d_ups_3_1_M_M.float32");
        ups3Conv.build();
        UpSampling2dOperation upSampling5 = LayerFactory.createUpSampling2d();
        upSampling5.setInput(ups3);
        upSampling5.setOutput(upsampled5);
        // This last upsampling returns to the 128 × 128 size of the input, at 8 channels.
        upSampling5.setScale(2, 2);
        upSampling5.setName("operation_up_sampling2d_5.float32");
        upSampling5.build();
        Conv2dOperation ups4Conv = LayerFactory.createConv2d();
        ups4Conv.setInput(upsampled5);
        ups4Conv.setOutput(ups4);
        ups4Conv.setKernelSize(3, 3);
        ups4Conv.setPadding(1, 1, 1, 1);
        ups4Conv.setStrides(1, 1);
        ups4Conv.setActivation(4);
        // 288 = 3 × 3 × 8 × 4 weights; this layer's activation weights end at 710588 + 4 = 710592,
        // where finalConv's weights begin.
        ups4Conv.setWeights(710296, 288);
        ups4Conv.setBiases(710584, 4);
        ups4Conv.setActivationWeights(710588, 4);
        ups4Conv.setName("operation_conv2d_ups_4_1_M_M.float32");
        ups4Conv.build();
        // Last convolution has no activation of its own; the activation operation follows
        Conv2dOperation finalConv = LayerFactory.createConv2d();
        finalConv.setInput(ups4);
        finalConv.setOutput(finalConvOutput);
        finalConv.setKernelSize(3, 3);
        finalConv.setPadding(1, 1, 1, 1);
        finalConv.setStrides(1, 1);
        // 144 = 3 × 3 × 4 × 4 weights, with biases at 710592 + 144 = 710736. There is no
        // setActivation or setActivationWeights call, so the parameter ranges used here end at
        // 710740.
        finalConv.setWeights(710592, 144);
        finalConv.setBiases(710736, 4);
        finalConv.setName("operation_finalConv.float32");
        finalConv.build();
        ActivationOperation activation = LayerFactory.createActivation();
        activation.setInput(finalConvOutput);
        // The second argument, 0, is the value getMaskChannel returns. finalConvOutput has four
        // channels, while mask has one.
        activation.setOutput(mask, 0);
        activation.setName("operation_activation_1.float32");
        activation.build();
    }

    /**
     * Returns 128, matching the last shape value of input, mask and finalConvOutput. Changing the
     * input size means changing this together with every shape and storage range above.
     */
    @Override
    public int getInputSizeX() { return 128; }

    /**
     * The tensors here are square, so this equals getInputSizeX and must change with it.
     */
    @Override
    public int getInputSizeY() { return 128; }

    /**
     * Returns 0, the only channel index the one-channel mask tensor has.
     */
    @Override
    public int getMaskChannel() { return 0; }
}
